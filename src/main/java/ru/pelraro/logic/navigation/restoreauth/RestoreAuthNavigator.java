/*
 * Both save methods write into the single "restore_auth" preferences file, and the "kind" key
 * tells which form's keys are meant. Writes go through apply, so they reach disk asynchronously.
 * Saving one kind does not remove the other kind's keys.
 */
package ru.pelraro.logic.navigation.restoreauth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps where the user left the sign-in, so that it can be taken up again: the login screen's
 * params, in the app's preferences.
 */
public class RestoreAuthNavigator {

    private static final String PREFS_NAME = "restore_auth";

    private final Context context;

    public RestoreAuthNavigator(Context context) {
        this.context = context.getApplicationContext();
    }

    public void saveReturnParams(LoginParams params) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The params must carry a service and a type, because both are dereferenced here. The type
        // is stored by its toString().
        editor.putString("kind", "login")
                .putString("login", params.getLogin())
                .putString("service", params.getService().getService())
                .putString("type", params.getType().toString())
                .putBoolean("current_app", params.isCurrentApp())
                .apply();
    }

    public void saveParams(MyComRegisterParams params) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The registration form's fields are stored under their own keys. Only "kind" is shared
        // with the login form.
        editor.putString("kind", "mycom_register")
                .putString("email", params.getEmail())
                .putString("first_name", params.getFirstName())
                .putString("last_name", params.getLastName())
                .putString("phone_token", params.getPhoneToken())
                .putString("account_name", params.getAccountName())
                .apply();
    }
}
