/*
 * Subclasses supply the attachments, the anchor view id, and the snackbar text and duration.
 * startOperation runs SaveToCloudEvent, which asks the data manager to save the owner's
 * attachments. Its listener sends a save to onSaved, and a full cloud or an error to onFailed with
 * different messages. Both end through setResult, which sends the result and then dismisses. A
 * denied access only dismisses, with no result.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Saves attachments of a mail to the account's cloud while it shows. When the save ends, a
 * snackbar on the anchor view tells how it went, and the dialog ends with its result (the cloud
 * folder's link when the save went through).
 */
@LogConfig(logLevel = Level.D, logTag = "SaveToCloudBaseProgress")
public abstract class SaveToCloudBaseProgress extends ProgressDialogFragment {

    private static final Log LOG = Log.getLog(SaveToCloudBaseProgress.class);

    /**
     * Arguments with the progress text itself rather than its resource.
     */
    protected static Bundle createArgumentsWithText(int titleId, String text) {
        // Message resource 0 keeps the base dialog from setting a text; onCreateDialog below puts
        // this string in instead.
        Bundle args = createArguments(titleId, 0);
        args.putString("message_text", text);
        return args;
    }

    public void setResultTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because the base onCreateDialog builds a LoadingDialog.
        LoadingDialog dialog = (LoadingDialog) super.onCreateDialog(savedInstanceState);
        String text = getArguments() != null ? getArguments().getString("message_text") : null;
        // Without message_text the dialog keeps whatever text the base set from its resource.
        if (text != null) {
            dialog.setLoadingText(text);
        }
        return dialog;
    }

    @Override
    protected void startOperation() {
        startEvent(new SaveToCloudEvent(this));
    }

    protected abstract Collection<Attach> getAttachesToSave();

    protected abstract int getDuration(List<String> savedItems);

    @IdRes
    protected abstract int getAnchorViewId();

    protected abstract String getCompletionMessage(List<String> savedItems, String providerName);

    private void onSaved(String folderLink, Collection<Attach> attachments) {
        // Built from the attachments the listener reports as saved, not from those asked for;
        // subclasses get these part ids to word the message and choose its duration.
        List<String> savedItems = new ArrayList<>();
        for (Attach attach : attachments) {
            savedItems.add(attach.getPartId());
        }
        showSnackbar(getCompletionMessage(savedItems, getString(R.string.cloud_provider_name)), getDuration(savedItems));
        // Only a successful save carries the folder_link extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("folder_link", folderLink));
    }

    private void onFailed(int messageId) {
        showSnackbar(getString(messageId), Snackbar.LENGTH_LONG);
        // A full cloud and an error give the same result, RESULT_CANCELED with no data; only the
        // snackbar text differs.
        setResult(Activity.RESULT_CANCELED, null);
    }

    private void showSnackbar(String message, int duration) {
        Activity activity = getActivity();
        // The activity may already be gone; then the message is only logged, and the result is
        // still sent.
        View anchor = activity != null ? activity.findViewById(getAnchorViewId()) : null;
        if (anchor != null) {
            Snackbar.make(anchor, message, duration).show();
        } else {
            LOG.w("No anchor for the message: " + message);
        }
    }

    private static class SaveToCloudEvent extends FragmentAccessEvent<SaveToCloudBaseProgress, DataManager.SaveToCloudListener> {

        private static final long serialVersionUID = 6512440907337420911L;

        SaveToCloudEvent(SaveToCloudBaseProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The attachments are taken from the owner when access is granted, not when the dialog
            // was created.
            getDataManagerOrThrow().saveAttachmentsToCloud(holder, this, getOwnerOrThrow().getAttachesToSave());
        }

        @NonNull
        @Override
        protected DataManager.SaveToCloudListener getCallHandler(@NonNull final SaveToCloudBaseProgress dialog) {
            return new DataManager.SaveToCloudListener() {
                @Override
                public void onSaved(String folderLink, Collection<Attach> attachments) {
                    dialog.onSaved(folderLink, attachments);
                }

                @Override
                public void onCloudFull() {
                    dialog.onFailed(R.string.save_to_cloud_cloud_full);
                }

                @Override
                public void onError() {
                    dialog.onFailed(R.string.save_to_cloud_error);
                }
            };
        }

        @Override
        public void onAccessDenied() {
            // On a denial the dialog closes without a result, so the target receives neither OK
            // nor cancel.
            getOwnerOrThrow().dismissAllowingStateLoss();
        }
    }
}
