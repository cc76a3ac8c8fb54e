/*
 * A dialog result command for the not-spam action: it is built only through its Builder, and on
 * execution it shows the not-spam complete dialog.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;

/**
 * Marks the request's mails as not spam with an undo, through the not-spam complete dialog. The
 * request's own result (under its request code) goes out first.
 */
public class MarkNoSpamRequest extends DialogResultCommand {

    /**
     * Private, so instances come only from Builder.create.
     */
    private MarkNoSpamRequest(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                              @Nullable ResultReceiverDialog.ResultReceiver resultReceiver, @Nullable FragmentManager manager) {
        super(args, requestCode, target, resultReceiver, manager);
    }

    @Override
    protected void onExecuted() {
        // The dialog gets the command's editor factory, undo text provider and undo listener, and
        // it is shown under EntityAction.UNSPAM with the fragment tag MarkNoSpamComplete.
        showActionDialog(MarkNoSpamCompleteDialog.newInstance(getEditorFactory(), getUndoStringProvider(), getUndoListener()),
                EntityAction.UNSPAM, "MarkNoSpamComplete");
    }

    /**
     * Gives the base DialogCommandBuilder a create hook that returns this command type.
     */
    public static class Builder extends DialogCommandBuilder<MarkNoSpamRequest> {

        @Override
        protected MarkNoSpamRequest create(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                                           @Nullable ResultReceiverDialog.ResultReceiver resultReceiver,
                                           @Nullable FragmentManager manager) {
            return new MarkNoSpamRequest(args, requestCode, target, resultReceiver, manager);
        }
    }
}
