package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;

import javax.crypto.SecretKey;

/**
 * Gives the key that the PIN is encrypted with, found by its alias.
 */
public interface SecretKeyProvider {

    SecretKey getSecretKey(String alias, Context context);
}
