package ru.pelraro.logic.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands the app's files (loaded attachments, saved photos) to other apps through content URIs.
 */
public class MailFileProvider extends FileProvider {

    /**
     * The content URI under which other apps read the file.
     */
    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".files", file);
    }
}
