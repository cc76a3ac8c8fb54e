package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog that tells something; cancelling it (back or a touch outside) is its cancel action.
 */
public abstract class MessageDialogFragment extends ResultReceiverDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    protected abstract Dialog createDialog(Bundle savedInstanceState);

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelAction();
    }

    protected void onCancelAction() {
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
