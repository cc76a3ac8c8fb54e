package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * The avatar and name of an account; here the ways to get an avatar picture that the
 * registration uses too.
 */
public class AccountAvatarAndNameFragment extends Fragment {

    /**
     * Hands the picture another app answered to the callback: a file's path, or else its uri
     * with the size the app tells (-1 when it tells none).
     */
    public static void handleIntentFile(Intent data, Activity activity, AvatarPickerCallback callback) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path == null || isInsideAppData(activity, path)) {
                return;
            }
            callback.onFileSelected(path);
            return;
        }
        long size = -1;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        }
        callback.onUriSelected(uri.toString(), size);
    }

    private static boolean isInsideAppData(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Whether the device has a camera to take the avatar with.
     */
    public static boolean getCameraAction(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Whether the camera offered beside the gallery is the front one (the device has it).
     */
    public static boolean getGalleryAction(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
