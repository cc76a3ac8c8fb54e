/*
 * Leave finishes the host activity; cancel only closes the dialog and keeps the feedback screen
 * open.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import aol.mail.login.app.R;

/**
 * Asks whether to leave the feedback screen; leaving drops the feedback.
 */
public class FeedbackClosingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.feedback_closing_question)
                .setPositiveButton(R.string.feedback_closing_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole host activity at once; nothing is saved first, which is
                        // why leaving drops the feedback.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
