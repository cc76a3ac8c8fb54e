package ru.pelraro.ui.attachmentsgallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import aol.mail.login.app.R;
import ru.pelraro.logic.share.MailFileProvider;

/**
 * Makes the intents that open a loaded attachment in another app or share it, for a file of the
 * given MIME type.
 */
public class AttachOpener {

    private final Activity activity;
    private final String mimeType;

    public AttachOpener(Activity activity, String mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public Intent createOpenIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public Intent createShareIntent(File file) {
        return Intent.createChooser(buildShareIntent(file), activity.getString(R.string.share_title));
    }

    /**
     * The share intent itself, for a caller that shows its own chooser.
     */
    public Intent buildShareIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private Uri getUri(File file) {
        return MailFileProvider.getUri(activity, file);
    }
}
