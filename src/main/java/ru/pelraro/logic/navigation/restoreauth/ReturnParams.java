package ru.pelraro.logic.navigation.restoreauth;

import android.content.Intent;

import java.io.Serializable;

/**
 * What a sign-in or registration screen had when the user left it, handed back to the screen in
 * its intent ("return_params") to take up again.
 */
public abstract class ReturnParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The params the intent carries; null without any.
     */
    public static ReturnParams fromIntent(Intent intent) {
        return intent == null ? null : (ReturnParams) intent.getSerializableExtra("return_params");
    }
}
