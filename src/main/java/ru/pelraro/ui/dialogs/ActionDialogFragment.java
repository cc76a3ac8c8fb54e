package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog that asks for an action and sends its answer to the fragment that opened it, or else to
 * its activity, as a result under the opener's request code.
 */
public abstract class ActionDialogFragment extends CompleteDialog {

    /**
     * The fragment that gets the result, under the code.
     */
    public void setResultTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    /**
     * Tells the opener the dialog was cancelled.
     */
    protected void notifyCancelled() {
        sendResultCode(Activity.RESULT_CANCELED);
    }
}
