package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A dialog that completes with a result: it goes to the target fragment, or else to the host
 * activity when that is a {@link ResultReceiver}.
 */
public abstract class CompleteDialog extends AbstractAccessDialogFragment {

    protected void sendResultCode(int resultCode) {
        sendResult(resultCode, null);
    }

    protected void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        Activity activity = getActivity();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        } else if (activity instanceof ResultReceiver) {
            ((ResultReceiver) activity).onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    /**
     * Ends the dialog with the result.
     */
    public void setResult(int resultCode, Intent data) {
        sendResult(resultCode, data);
        dismissAllowingStateLoss();
    }
}
