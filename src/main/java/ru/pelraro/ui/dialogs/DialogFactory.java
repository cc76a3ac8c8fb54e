package ru.pelraro.ui.dialogs;

/**
 * Makes the app's dialogs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A progress dialog with the message, its bar running up to the maximum.
     */
    public static ProgressDialog createProgressDialog(String message, int max) {
        return ProgressDialog.newInstance(message, max);
    }
}
