package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import ru.pelraro.mailbox.cmd.CancelableCommand;

/**
 * A dialog with a bar that tells how far a command has got, of the maximum it was made with;
 * cancelling the dialog cancels the command.
 */
public class ProgressDialog extends MessageDialogFragment {

    private CancelableCommand cancelableCommand;

    static ProgressDialog newInstance(String message, int max) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("max", max);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCancelableCommand(CancelableCommand command) {
        cancelableCommand = command;
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getArguments().getString("message"));
        dialog.setMax(getArguments().getInt("max"));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Moves the bar to the value, of the maximum.
     */
    public void setProgress(int value) {
        android.app.ProgressDialog dialog = (android.app.ProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setProgress(value);
        }
    }

    @Override
    protected void onCancelAction() {
        if (cancelableCommand != null) {
            cancelableCommand.cancel();
        }
    }
}
