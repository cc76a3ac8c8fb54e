/*
 * Builds the confirmation that comes before an unsubscribe. createConfirmDialog puts the
 * operation, title and message into the arguments, and ConfirmDialog reads them back when the
 * dialog is built. OK opens an UnsubscribeCompleteDialog for the operation's editor factory, aimed
 * at this dialog's target, then closes this dialog. Cancel only closes it.
 */
package ru.pelraro.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.CompleteDialog;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;

/**
 * The dialogs of unsubscribing from a newsletter.
 */
public class UnsubscribeDialogs {

    /**
     * Asks, with the title and message the configuration gives, whether to unsubscribe; yes runs
     * the operation's unsubscribe with progress.
     */
    public static AbstractAccessDialogFragment createConfirmDialog(EditOperation operation, String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        // The operation is kept as a serializable argument, so it survives the fragment being
        // recreated and is read again only when OK is pressed.
        args.putSerializable("operation", operation);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public static class ConfirmDialog extends CompleteDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The operation is read at click time rather than captured when the
                            // dialog is built, so a dialog restored from saved state still finds
                            // it.
                            EditOperation operation = (EditOperation) getArguments().getSerializable("operation");
                            UnsubscribeCompleteDialog complete = UnsubscribeCompleteDialog.newInstance(operation.getEditorFactory());
                            // The progress dialog is given this dialog's target fragment and
                            // request code, so its RESULT_OK goes to the fragment that asked for
                            // confirmation.
                            complete.setTargetFragment(getTargetFragment(), getTargetRequestCode());
                            // commitAllowingStateLoss does not throw if the state is already
                            // saved; in that case the progress dialog may be lost.
                            getFragmentManager().beginTransaction().add(complete, "UnsubscribeCompleteDialog")
                                    .commitAllowingStateLoss();
                            // This dialog is dismissed only after the progress dialog's
                            // transaction is committed.
                            dismissAllowingStateLoss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
