/*
 * Shows a progress dialog while a mailbox folder is created, then reports the outcome. newInstance
 * stores the folder in the arguments. startOperation dispatches a CreateFolderEvent, whose access
 * reads the folder back and passes it to the data manager's createFolder with the event itself as
 * callback. The handler from getCallHandler treats a reply with no value as success and a reply
 * carrying a string as failure. Each handled path, including denied access and cancellation,
 * dismisses the dialog with dismissAllowingStateLoss while the dialog still exists.
 */
package ru.pelraro.ui.dialogs;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter2;

public class CreateFolderProgress extends ProgressDialogFragment {

    public static ProgressDialogFragment newInstance(MailBoxFolder folder) {
        CreateFolderProgress createFolderProgress = new CreateFolderProgress();
        // Title id 0 goes in with the progress message. The folder is stored under the "folder"
        // key that CreateFolderEvent.access reads back, so both places must use the same key.
        Bundle bundle = buildArguments(0, R.string.folder_creating_progress, folder);
        createFolderProgress.setArguments(bundle);
        return createFolderProgress;
    }

    protected static Bundle buildArguments(int titleId, int messageId, MailBoxFolder folder) {
        Bundle bundle = createArguments(titleId, messageId);
        bundle.putSerializable("folder", folder);
        return bundle;
    }

    @Override
    protected void startOperation() {
        dispatchEvent(new CreateFolderEvent(this));
    }

    private void onFolderCreated() {
        ErrorReporter.from(getContext())
                .builder()
                .setMessage(R.string.add_folder_status_ok)
                .show();
        // -1 is the value of Activity.RESULT_OK, so the caller receives a success code after the
        // confirmation message is shown.
        sendResultCode(-1);
    }

    @Analytics
    private void onCreateError(String message) {
        ErrorReporter2.from(getContext())
                .builder()
                .withTextRes(R.string.add_folder_status_error)
                .show();
        // A detached fragment falls back to an AnalyticsContext, and the instanceof check below
        // then skips tracking. The error is therefore logged only while the activity is available.
        // String.valueOf turns a null message into the text "null".
        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("Settings_Folders_Error", params);
        }
    }

    private static class CreateFolderEvent extends FragmentAccessEvent<CreateFolderProgress, DataManager.FolderNameCallback> {

        private static final long serialVersionUID = -4030519178405027140L;

        protected CreateFolderEvent(CreateFolderProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CreateFolderProgress createFolderProgress = getOwnerOrThrow();
            // The cast relies on buildArguments having stored a MailBoxFolder under this key.
            MailBoxFolder folder = (MailBoxFolder) createFolderProgress.getArguments().getSerializable("folder");
            getDataManagerOrThrow().createFolder(holder, folder, this);
        }

        @Override
        protected @NonNull
        DataManager.FolderNameCallback getCallHandler(@NonNull final CreateFolderProgress dialog) {
            return new DataManager.FolderNameCallback() {
                @Override
                public void onEmpty() {
                    dialog.onFolderCreated();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onLoaded(String name) {
                    dialog.onCreateError(name);
                    dialog.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public void onAccessDenied() {
            CreateFolderProgress owner = getOwnerOrThrow();
            owner.dismissAllowingStateLoss();
        }

        @Override
        protected void onAccess(@NonNull CreateFolderProgress createFolderProgress) {
            super.onAccess(createFolderProgress);
            createFolderProgress.dismissAllowingStateLoss();
        }

        @Override
        public boolean onCancelled() {
            // Uses getOwner rather than getOwnerOrThrow, so a cancellation after the dialog is
            // gone dismisses nothing and still returns true.
            CreateFolderProgress createFolderProgress = getOwner();
            if (createFolderProgress != null) {
                createFolderProgress.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
