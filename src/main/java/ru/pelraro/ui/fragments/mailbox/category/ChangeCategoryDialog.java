/*
 * Shows a list of every transaction category and returns the user's pick to the target fragment.
 * newInstance puts the mail's header info and the view type into the arguments. setTarget then
 * ties the dialog to the fragment and request code that should receive the result. When the dialog
 * is built, each category becomes one row, and the row's index leads straight back to the category
 * that goes into the result intent.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import aol.mail.login.app.R;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CompleteDialog;

/**
 * Lets the user pick the category of a mail. The pick comes back as RESULT_OK with the category
 * under "transaction_cat"; closing the dialog gives RESULT_CANCELED.
 */
public class ChangeCategoryDialog extends CompleteDialog {

    public static ChangeCategoryDialog newInstance(HeaderInfo info, Context context,
            Configuration.CategoryChangeBehavior.ViewType viewType) {
        ChangeCategoryDialog dialog = new ChangeCategoryDialog();
        Bundle args = new Bundle();
        // The arguments are stored under "header_info" and "view_type"; the dialog keeps them in
        // its arguments so they survive being recreated.
        args.putParcelable("header_info", info);
        args.putSerializable("view_type", viewType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTarget(Fragment target, RequestCode requestCode) {
        // Only the request code's numeric id is stored with the target, so the target tells this
        // result apart by that id.
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept final so the click listener can read it. The rows follow the enum's declaration
        // order, so a row index is also an index into this array.
        final MailItemTransactionCategory[] categories = MailItemTransactionCategory.values();
        String[] names = new String[categories.length];
        for (int i = 0; i < categories.length; i++) {
            MailItemTransactionCategory.TransactionInfo info = categories[i].getTransactionInfo();
            // A category without transaction info is listed under the "none" title.
            names[i] = getString(info == null ? R.string.mail_category_none : info.getTitle());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_mail_category)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row's index picks the category directly; tapping the third
                        // row sends categories[2] under "transaction_cat".
                        setResult(Activity.RESULT_OK, new Intent().putExtra("transaction_cat", categories[which]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button sends no intent, only RESULT_CANCELED.
                        setResult(Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
    }
}
