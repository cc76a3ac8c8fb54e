/*
 * Built by create with a folder id kept in the arguments, so it survives the dialog being
 * recreated; onCreateDialog picks the spam or trash question from that id, and OK calls
 * clearFolder. clearFolder takes the target fragment and request code first, then asks the data
 * manager to clear the folder with the host activity as access listener. On success the target
 * gets RESULT_OK only if it is still added; on failure or an access exception the problem is only
 * logged and no result is sent.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Log;

/**
 * Asks whether to empty a folder (Spam or Trash); OK empties it and gives the requester RESULT_OK
 * when done.
 */
public class ConfirmDialog extends DialogFragment {

    private static final Log LOG = Log.getLog(ConfirmDialog.class);

    public static ConfirmDialog create(long folderId) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The fragment and the code id are what clearFolder later reports RESULT_OK to; with no target
     * set, a successful clear reports nothing.
     */
    public void setRequest(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long folderId = getArguments().getLong("folder_id");
        // Any id that isSpam rejects gets the trash question, whatever folder it is.
        int message = MailBoxFolder.isSpam(folderId) ? R.string.clear_spam_question : R.string.clear_trash_question;
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearFolder(folderId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void clearFolder(long folderId) {
        // Read before the asynchronous clear, so the callback uses these values without reaching
        // back into the dialog after OK has closed it.
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        try {
            // The host activity must implement AccessListener, or this cast throws.
            dataManager.clearFolder(new AccessCallBackHolder((AccessListener) getActivity(), null), folderId,
                    new DataManager.ResultHandler<DataManager.ClearFolderListener>() {
                        @Override
                        public void handle(DataManager.ValueCallback2<DataManager.ClearFolderListener> callback) {
                            callback.onValue(new DataManager.ClearFolderListener() {
                                @Override
                                public void onSuccess() {
                                    // The target may have been removed while the folder was being
                                    // cleared; then the result is dropped.
                                    if (target != null && target.isAdded()) {
                                        target.onActivityResult(requestCode, Activity.RESULT_OK, null);
                                    }
                                }

                                @Override
                                public void onError() {
                                    // Failure sends nothing back, so the requester hears of
                                    // success only.
                                    LOG.w("folder not emptied");
                                }
                            });
                        }
                    });
        } catch (AccessibilityException e) {
            // Thrown by clearFolder before anything runs; the requester again gets no result.
            LOG.w("cannot empty folder " + folderId, e);
        }
    }
}
