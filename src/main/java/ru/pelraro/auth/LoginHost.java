package ru.pelraro.auth;

import android.content.Intent;

/**
 * The activity that hosts the login screens.
 */
public interface LoginHost {

    /**
     * Opens the login screen that the intent asks for.
     */
    void handleLoginIntent(Intent intent);

    /**
     * False while the host itself pops its back stack.
     */
    boolean isBackStackHandlingEnabled();
}
