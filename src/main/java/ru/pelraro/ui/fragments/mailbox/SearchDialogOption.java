package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

/**
 * What a snackbar shows: a message, an optional action and how long it stays. Without a duration
 * the snackbar is permanent and stays until it is dismissed.
 */
public class SearchDialogOption {

    private CharSequence message;
    private CharSequence actionText;
    private View.OnClickListener actionListener;
    private int duration;

    public SearchDialogOption setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public SearchDialogOption setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        actionListener = listener;
        return this;
    }

    /**
     * @param duration milliseconds the snackbar stays
     */
    public SearchDialogOption setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CharSequence getMessage() {
        return message;
    }

    public CharSequence getActionText() {
        return actionText;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isTransient() {
        return duration > 0;
    }
}
