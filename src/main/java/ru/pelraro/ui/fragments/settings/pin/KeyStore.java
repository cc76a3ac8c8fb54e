package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ways the PIN key is kept; the name of the one used is stored with the PIN
 * (DataEncryptor.keyStoreFor reads it back).
 */
public enum KeyStore implements SecretKeyProvider {

    /**
     * A random DES key made on first use and kept in the app's private preferences under the alias.
     */
    PIN {
        @Override
        public SecretKey getSecretKey(String alias, Context context) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String stored = preferences.getString(alias, null);
            if (stored == null) {
                try {
                    stored = Base64.encodeToString(KeyGenerator.getInstance(ALGORITHM).generateKey().getEncoded(), Base64.NO_WRAP);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                preferences.edit().putString(alias, stored).apply();
            }
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM);
        }
    },

    /**
     * A key made from the alias itself, for PINs stored before the key was kept.
     */
    LEGACY {
        @Override
        public SecretKey getSecretKey(String alias, Context context) {
            byte[] key = new byte[8];
            byte[] source = alias.getBytes();
            for (int i = 0; i < source.length; i++) {
                key[i % key.length] ^= source[i];
            }
            return new SecretKeySpec(key, ALGORITHM);
        }
    };

    private static final String PREFERENCES = "pin_keys";
    private static final String ALGORITHM = "DES";
}
