/*
 * On a long press, finds the Activity behind the view's context and copies the text through
 * ClipboardCopyAction with the fixed copied-to-clipboard toast.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.StringRes;
import android.view.View;

import aol.mail.login.app.R;

/**
 * Copies a text of the mail view (its date, its subject) to the clipboard on a long press.
 */
class ClipboardLongClickListener implements View.OnLongClickListener {

    @StringRes
    private final int label;
    private final String text;

    ClipboardLongClickListener(@StringRes int label, String text) {
        this.label = label;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = v.getContext();
        // A view's context may be a ContextWrapper, such as a themed wrapper, around the activity,
        // so wrappers are unwrapped until an Activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            // When no activity is found, returning false leaves the long press unconsumed and
            // nothing is copied.
            return false;
        }
        new ClipboardCopyAction(label, text, R.string.copied_to_clipboard_toast).perform((Activity) context);
        return true;
    }
}
