/*
 * Completes the save-attachments event by sharing what was saved. Once the files have been saved,
 * each one is turned into a content URI and a single send intent carries all of them to a chooser,
 * where the user picks the receiving app.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.share.MailFileProvider;

/**
 * Saves a mail's attachments into the app's attachment folder, then hands the files to the app
 * the user picks to share them.
 */
public class ShareAllAttachesEvent<T extends BaseMailboxFragment> extends AbstractSaveAttachesEvent<T> {

    private static final long serialVersionUID = 1L;

    public ShareAllAttachesEvent(T fragment, Collection<AttachInformation> infos, String messageId, String from) {
        super(fragment, infos, messageId, from);
    }

    /**
     * Gets the saved files as a map; only the files are used, and the keys and the directory are
     * ignored.
     */
    @Override
    public void onSuccessComplete(@NonNull T fragment, String directory, Map<String, File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files.values()) {
            // A content URI from the app's file provider is used instead of a raw file path, so
            // another app can open the file.
            uris.add(MailFileProvider.getUri(fragment.getContext(), file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user to pick an app every time, even when a default app is set.
        fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share_title)));
    }
}
