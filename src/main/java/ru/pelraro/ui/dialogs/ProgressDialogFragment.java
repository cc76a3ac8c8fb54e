package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.uikit.dialog.LoadingDialog;

/**
 * A progress dialog that runs an operation while it shows: the operation starts once, when the
 * dialog is first created (not again when it is restored); its outcome is the dialog's result.
 */
public abstract class ProgressDialogFragment extends CompleteDialog {

    protected static Bundle createArguments(int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startOperation();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        Bundle args = getArguments();
        if (args != null && args.getInt("title") != 0) {
            dialog.setTitle(args.getInt("title"));
        }
        if (args != null && args.getInt("message") != 0) {
            dialog.setLoadingText(getString(args.getInt("message")));
        }
        return dialog;
    }

    /**
     * Starts the dialog's operation.
     */
    protected abstract void startOperation();

    /**
     * Runs the event and keeps track of it while the dialog lives.
     */
    protected void startEvent(BaseAccessEvent event) {
        executeEvent(event);
    }

    protected CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }
}
