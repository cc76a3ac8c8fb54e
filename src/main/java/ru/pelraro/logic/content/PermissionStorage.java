/*
 * Stores granted permissions as boolean flags in a private preferences file named permissions,
 * keyed by permission name. A permission that was never granted reads as false, and nothing here
 * revokes one.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionStorage implements PermissionAccess.Storage {

    private SharedPreferences preferences;

    public PermissionStorage(Context context) {
        this.preferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isGranted(Permission permission) {
        return preferences.getBoolean(permission.getName(), false);
    }

    @Override
    public void grant(Permission permission) {
        preferences.edit().putBoolean(permission.getName(), true).apply();
    }
}
