package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import aol.mail.login.app.R;
import ru.pelraro.mailbox.cmd.CancelableCommand;

/**
 * Loading dialog shown while the debug information is collected for a feedback mail. Cancelling
 * it cancels the collection.
 */
public class CollectDebugInfoDialog extends LoadingDialogFragment {

    private CancelableCommand command;

    public static CollectDebugInfoDialog newInstance(Context context) {
        CollectDebugInfoDialog dialog = new CollectDebugInfoDialog();
        dialog.setArguments(buildArguments(context.getString(R.string.feedback_collecting_debug_info)));
        return dialog;
    }

    public void setCommand(CancelableCommand command) {
        this.command = command;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (command != null) {
            command.cancel();
        }
    }
}
