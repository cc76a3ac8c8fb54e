package ru.pelraro.logic.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.RequestCode;

/**
 * The runtime permissions that actions of the app ask for.
 */
public enum Permission {
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    USE_FINGERPRINT(Manifest.permission.USE_FINGERPRINT);

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the screen must still ask for it: it is not granted.
     */
    public boolean shouldBeRequested(Context context) {
        return !isGranted(context);
    }

    /**
     * Asked for and refused for good: the system will not ask the user again.
     */
    public boolean cannotBeRequested(Activity activity) {
        return !isGranted(activity) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
    }

    /**
     * The Android names of those permissions that are not granted yet, the ones to request.
     */
    /**
     * Asks the user for the permission; the answer comes to the activity with the request code.
     */
    public void request(Activity activity, RequestCode requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] {getName()}, requestCode.id());
    }

    public static String[] permissionsToNames(Context context, List<Permission> permissions) {
        List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.isGranted(context)) {
                names.add(permission.getName());
            }
        }
        return names.toArray(new String[0]);
    }
}
