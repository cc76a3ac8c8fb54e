package ru.pelraro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import aol.mail.login.app.R;
import ru.pelraro.ui.dialogs.TransactionDialog;

/**
 * Asks whether to cancel a money transfer attached to a mail. The answer yes comes back as
 * RESULT_OK with the transfer's id under "extra_tr_id"; no as RESULT_CANCELED.
 */
public class CancelMoneyTransactionDialog extends TransactionDialog {

    /**
     * @param state the state the transfer is in when the question is asked; only a sent one is
     *              offered for cancelling, so the question does not depend on it
     */
    public static TransactionDialog newInstance(String transactionId, String state) {
        TransactionDialog dialog = new CancelMoneyTransactionDialog();
        Bundle args = new Bundle();
        args.putString("extra_tr_id", transactionId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_transfer_title)
                .setMessage(R.string.cancel_transfer_message)
                .setPositiveButton(R.string.cancel_transfer_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK,
                                new Intent().putExtra("extra_tr_id", getArguments().getString("extra_tr_id")));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
    }
}
