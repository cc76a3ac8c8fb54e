/*
 * Wraps an AlertDialog.Builder; each setter passes its value on and returns this for chaining.
 * create builds the AlertDialog, and if applyButtonStyle was called first, it colours the positive
 * and negative buttons when the dialog shows. show is create followed by showing. The result comes
 * wrapped in Created, which gives access to the AlertDialog.
 */
package ru.pelraro.uikit.dialog.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * Builds the app's alert dialogs: a title, a message or a view or a list, and the buttons.
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;
    /**
     * Set by applyButtonStyle and read only in create, so it has an effect only if set before
     * create or show.
     */
    private boolean styledButtons;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /**
     * The themed context the dialog's views are inflated with.
     */
    public Context getContext() {
        return builder.getContext();
    }

    public DialogBuilder setTitle(@StringRes int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * Same as setTitle(CharSequence).
     */
    public DialogBuilder setTitleText(CharSequence title) {
        return setTitle(title);
    }

    public DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    /**
     * The buttons' texts take the theme's accent colour when the dialog shows.
     */
    public DialogBuilder applyButtonStyle() {
        styledButtons = true;
        return this;
    }

    public Created create() {
        final AlertDialog dialog = builder.create();
        if (styledButtons) {
            // The colour is applied on show because AlertDialog creates its buttons only when
            // shown; before that getButton returns null.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shown) {
                    // Reads colorAccent from the dialog's themed context, with 0 as the default if
                    // the theme lacks it. The TypedArray is recycled right after the read.
                    TypedArray attrs = dialog.getContext().obtainStyledAttributes(new int[]{aol.mail.login.app.R.attr.colorAccent});
                    int color = attrs.getColor(0, 0);
                    attrs.recycle();
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                        Button button = dialog.getButton(which);
                        // A button that was never set, such as a missing negative button, is null
                        // and is skipped.
                        if (button != null) {
                            button.setTextColor(color);
                        }
                    }
                }
            });
        }
        return new Created(dialog);
    }

    public Created show() {
        // The Created is returned after showing, so the caller can reach the dialog through
        // getDialog, for example to dismiss it.
        Created created = create();
        created.show();
        return created;
    }

    /**
     * A built dialog.
     */
    public static class Created {

        private final AlertDialog dialog;

        Created(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public void show() {
            dialog.show();
        }
    }
}
