/*
 * A single-choice dialog that lists, in enum order, every MailItemTransactionCategory that has
 * transaction info, with the category passed to newInstance checked. A tap calls the target
 * fragment's onActivityResult directly with RESULT_OK and an Intent that carries the chosen
 * category under "selected_category", then dismisses the dialog. setTarget has to be called before
 * the dialog is shown, or a tap sends no result.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.ui.RequestCode;

/**
 * Picks a mail category (those that have a title), the selected one checked; the pick goes to the
 * target fragment as "selected_category".
 */
public class CategoryPickerDialog extends DialogFragment {

    public static CategoryPickerDialog newInstance(MailItemTransactionCategory selected) {
        CategoryPickerDialog dialog = new CategoryPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable("selected_category", selected);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The request code's id becomes the target request code, which comes back as the first
     * argument of onActivityResult.
     */
    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // categories and titles are filled in step, so the index the dialog reports for a title is
        // also the index of its category.
        final List<MailItemTransactionCategory> categories = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
            if (category.getTransactionInfo() != null) {
                categories.add(category);
                titles.add(getString(category.getTransactionInfo().getTitle()));
            }
        }
        // A null or untitled selected category gives indexOf -1, and the list then opens with
        // nothing checked.
        Object selected = getArguments().getSerializable("selected_category");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.advanced_search_category)
                .setSingleChoiceItems(titles.toArray(new String[0]), categories.indexOf(selected),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getTargetFragment() != null) {
                                    // The target is called directly, so it gets the result at
                                    // once; tapping the third title, for example, sends
                                    // categories.get(2).
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                            new Intent().putExtra("selected_category", categories.get(which)));
                                }
                                // dismissAllowingStateLoss does not throw if the host's state was
                                // already saved when the tap arrives.
                                dismissAllowingStateLoss();
                            }
                        })
                .create();
    }
}
