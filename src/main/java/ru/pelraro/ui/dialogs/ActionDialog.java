/*
 * Each item's label comes from its toString(Context), in the order the items were given. A click
 * sends the item itself, which must be serializable, to the target fragment's onActivityResult
 * under the dialog's request code. No target means the click is lost.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog that lists actions; the one clicked goes back to the fragment the result is for, as
 * "extra_item_click_action" of a RESULT_OK.
 */
public class ActionDialog extends DialogFragment {

    /**
     * An action the dialog lists.
     */
    public interface ActionItem {

        String toString(Context context);

        int getId();

        int getIconResId();

        String getTag(Context context);
    }

    /**
     * The title resource may be 0; the dialog then looks for a "header" string, which these
     * arguments never hold.
     */
    protected static Bundle createArgs(int titleRes, ActionItem[] items) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putSerializable("items", items);
        return args;
    }

    public void setResultTarget(Fragment target, RequestCode requestCode) {
        // The request code's id is the code that comes back with the result.
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Items are read back as a plain object array and cast one by one, and the index of each
        // label matches its item.
        final Object[] items = (Object[]) getArguments().getSerializable("items");
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = ((ActionItem) items[i]).toString(getContext());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A list without a title resource may carry a header text instead (the web view's menu).
        int titleRes = getArguments().getInt("title");
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        } else {
            builder.setTitle(getArguments().getString("header"));
        }
        return builder
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() != null) {
                            // The result goes straight to the target fragment's onActivityResult,
                            // not through the activity.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                    new Intent().putExtra("extra_item_click_action", (Serializable) items[which]));
                        }
                    }
                })
                .create();
    }
}
