/*
 * Puts a fixed text on the system clipboard under a label resource and shows a short toast. Both
 * resources are resolved against the activity passed to perform.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Copies a text to the clipboard and says so.
 */
public class ClipboardCopyAction {

    @StringRes
    private final int label;
    private final String text;
    @StringRes
    private final int toast;

    public ClipboardCopyAction(@StringRes int label, String text, @StringRes int toast) {
        this.label = label;
        this.text = text;
        this.toast = toast;
    }

    public void perform(Activity activity) {
        // With a null activity the call does nothing: nothing is copied and no toast is shown.
        if (activity == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(label), text));
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }
}
