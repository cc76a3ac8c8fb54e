package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;

/**
 * Deletes the request's mails for good (folder -1: they are in the trash already) with an undo, through the move dialog of its complete factory.
 * The request's own result (under its request code) goes out first.
 */
public class RemoveFromTrashRequest extends DialogResultCommand {

    private RemoveFromTrashRequest(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                  @Nullable ResultReceiverDialog.ResultReceiver resultReceiver, @Nullable FragmentManager manager) {
        super(args, requestCode, target, resultReceiver, manager);
    }

    @Override
    protected void onExecuted() {
        showActionDialog(getMoveDialogFactory().create(getFolderId(), getEditorFactory(), getUndoStringProvider(),
                getUndoListener()), EntityAction.DELETE, "MoveCompleteDialog");
    }

    public static class Builder extends DialogCommandBuilder<RemoveFromTrashRequest> {

        public Builder() {
            setFolderId(-1L);
        }

        @Override
        protected RemoveFromTrashRequest create(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                               @Nullable ResultReceiverDialog.ResultReceiver resultReceiver,
                               @Nullable FragmentManager manager) {
            return new RemoveFromTrashRequest(args, requestCode, target, resultReceiver, manager);
        }
    }
}
