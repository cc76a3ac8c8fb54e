/*
 * Deletes a mailbox folder while a progress dialog is shown, and reports one of three outcomes.
 * The folder is stored under EXTRA_FOLDER, and DeleteFolderEvent passes it to the data manager's
 * deleteFolder. The FolderOperationCallback from getCallHandler maps onEmpty to success and maps
 * onNotExist and onError to their own status texts, each with a Settings_Folders_Error analytics
 * event. A folder access denial is handled separately: the folder goes back to the caller with
 * result code 101 and an important error message is shown.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.reporter.ErrorReporter;

public class DeleteFolderProgress extends ProgressDialogFragment {

    /**
     * This key is shared by the arguments bundle and by the result intent built in
     * onFolderAccessDenied.
     */
    private static final String EXTRA_FOLDER = "extra_folder";

    public static DeleteFolderProgress newInstance(MailBoxFolder folder) {
        DeleteFolderProgress delete = new DeleteFolderProgress();
        Bundle arguments = buildArguments(0, R.string.folder_deleting_progress, folder);
        delete.setArguments(arguments);
        return delete;
    }

    protected static Bundle buildArguments(int titleId, int progressId, MailBoxFolder folder) {
        Bundle arguments = createArguments(titleId, progressId);
        arguments.putSerializable(EXTRA_FOLDER, folder);
        return arguments;
    }


    @Override
    protected void startOperation() {
        dispatchEvent(new DeleteFolderEvent(this));
    }

    private void onFolderDeleted() {
        showStatus(R.string.delete_folder_status_ok);
        // RESULT_OK tells the target fragment or activity that the deletion succeeded.
        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onFolderNotExist(String message) {
        showStatus(R.string.delete_folder_status_not_exist);
        // Uses the same Settings_Folders_Error event name as onDeleteError. Only the status text
        // and the "Error" value tell the two apart.
        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("Settings_Folders_Error", params);
        }
    }

    @Analytics
    private void onDeleteError(String message) {
        showStatus(R.string.delete_folder_status_error);
        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("Settings_Folders_Error", params);
        }
    }

    /**
     * Success and failure texts alike are shown through ErrorReporter with the fragment's context.
     */
    private void showStatus(int messageId) {
        ErrorReporter.from(getContext())
                .builder()
                .setMessage(messageId)
                .show();
    }

    private static class DeleteFolderEvent extends FragmentAccessEvent<DeleteFolderProgress, DataManager.FolderOperationCallback> {

        private static final long serialVersionUID = -8745089087703422957L;

        protected DeleteFolderEvent(DeleteFolderProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteFolderProgress deleteFolderProgress = getOwnerOrThrow();
            MailBoxFolder folder = (MailBoxFolder) deleteFolderProgress.getArguments().getSerializable(EXTRA_FOLDER);
            // The folder is handed to deleteFolder with this event as callback. Outcomes
            // arrive on the handler built in getCallHandler.
            getDataManagerOrThrow().deleteFolder(holder, folder, this);
        }

        @Override
        protected @NonNull
        DataManager.FolderOperationCallback getCallHandler(@NonNull final DeleteFolderProgress dialog) {
            return new DataManager.FolderOperationCallback() {

                @Override
                public void onEmpty() {
                    dialog.onFolderDeleted();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onNotExist(String name) {
                    dialog.onFolderNotExist(name);
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String name) {
                    dialog.onDeleteError(name);
                    dialog.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public void onAccessed() {
            super.onAccessed();
            // The base handling runs first. The dialog is then dismissed only when getOwner still
            // returns it.
            DeleteFolderProgress deleteFolderProgress = getOwner();
            if (deleteFolderProgress != null) {
                deleteFolderProgress.dismissAllowingStateLoss();
            }
        }

        @Override
        protected void onAccess(@NonNull DeleteFolderProgress deleteFolderProgress) {
            super.onAccess(deleteFolderProgress);
            deleteFolderProgress.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            DeleteFolderProgress deleteFolderProgress = getOwnerOrThrow();
            deleteFolderProgress.dismissAllowingStateLoss();
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) {
            // Dismisses first, then returns the folder in an intent with result code 101 so the
            // caller can act on it. The message uses the context from getAppContext and is skipped
            // when that is null. setLogicallyComplete(true) marks the event as finished.
            DeleteFolderProgress deleteFolderProgress = getOwnerOrThrow();
            deleteFolderProgress.dismissAllowingStateLoss();
            Intent intent = new Intent();
            // The cast selects the Serializable overload of putExtra. buildArguments already
            // stores the same folder with putSerializable.
            intent.putExtra(EXTRA_FOLDER, (Serializable) folder);
            deleteFolderProgress.sendResult(101, intent);
            Context context = getAppContext();
            if (context != null) {
                ErrorReporter.from(context).builder().setMessage(R.string.delete_folder_status_error).markImportant().show();
            }
            setLogicallyComplete(true);
        }

        @Override
        public boolean onCancelled() {
            // Returns true whether or not the dialog still exists.
            DeleteFolderProgress deleteFolderProgress = getOwner();
            if (deleteFolderProgress != null) {
                deleteFolderProgress.dismissAllowingStateLoss();
            }
            return true;
        }
    }

}
