/*
 * The count passes through the arguments to onCreateDialog, which builds the message from a plural
 * resource. The only button is OK, and it sends no result.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import aol.mail.login.app.R;

/**
 * Tells that mails waiting in the outbox have waited too long to be sent.
 */
public class OutdatedSendingMailsDialog extends DialogFragment {

    private static final String EXTRA_COUNT = "extra_outdated_mails_count";

    public static OutdatedSendingMailsDialog newInstance(int count) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_COUNT, count);
        OutdatedSendingMailsDialog dialog = new OutdatedSendingMailsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key reads as 0, so the dialog should come from newInstance.
        int count = getArguments().getInt(EXTRA_COUNT);
        // The count is passed twice: once to choose the plural form, once to fill the format, so a
        // count of 3 picks the many-mails form with 3 in the text.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getQuantityString(R.plurals.outdated_sending_mails, count, count))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
