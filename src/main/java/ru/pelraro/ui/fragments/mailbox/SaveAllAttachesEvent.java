/*
 * Completion handler for saving every attachment of a message. The base AbstractSaveAttachesEvent
 * receives the attachment infos, suggested folder, subject directory name and message id. On
 * success this subclass only shows a message naming the target directory.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import aol.mail.login.app.R;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.util.reporter.ErrorReporter;

public class SaveAllAttachesEvent<T extends BaseMailboxFragment> extends AbstractSaveAttachesEvent<T> {

    private static final long serialVersionUID = -5454682494355732133L;

    public SaveAllAttachesEvent(T fragment, Collection<AttachInformation> infos,
                                       String suggestedFolder, String subjectDirName,
                                       String messageId) {
        super(fragment, infos, suggestedFolder, subjectDirName, messageId);
    }

    @Override
    public void onSuccessComplete(@NonNull T fragment, String directory, Map<String, File> fileMap) {
        showSavedToast(directory, fragment);
    }

    /**
     * Fills the directory into the all_attaches_saved format string and shows it through a
     * reporter built on the application context; the saved file map is not used.
     */
    private void showSavedToast(String directory, T fragment) {
        String message = String.format(fragment.getResources().getString(R.string.all_attaches_saved), directory);
        ErrorReporter.from(fragment.getContext().getApplicationContext()).builder().setMessage(message).show();
    }
}
