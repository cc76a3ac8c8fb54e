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
}
