package ru.pelraro.ui.dialogs;

import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog about a money transfer attached to a mail; its answer goes to the fragment that asked,
 * under the request's code.
 */
public abstract class TransactionDialog extends CompleteDialog {

    public void setRequestTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }
}
