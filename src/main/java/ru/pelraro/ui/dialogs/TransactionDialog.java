/*
 * newInstance keeps the title and message in the arguments, and setRequestTarget sets the fragment
 * and code the answer goes to. Both buttons end through CompleteDialog.setResult, which sends the
 * result to that target and then dismisses.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A question whose answer goes to the fragment that asked, under the request's code: yes is
 * RESULT_OK, no RESULT_CANCELED. The money transfer dialogs ask their own questions.
 */
public class TransactionDialog extends CompleteDialog {

    /**
     * A yes/no question with its title and message.
     */
    public static TransactionDialog newInstance(String title, String message) {
        TransactionDialog dialog = new TransactionDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setRequestTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK answers RESULT_OK with no data.
                        setResult(Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends RESULT_CANCELED, so the asking fragment hears an answer for
                        // either button.
                        setResult(Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
    }
}
