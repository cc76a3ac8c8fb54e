package ru.pelraro.uikit.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A dialog with a spinner and a text that tells what is loading.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }

    /**
     * Shows a loading dialog with its title and text.
     */
    public static LoadingDialog showLoading(Context context, CharSequence title, CharSequence text) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setLoadingText(text);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
