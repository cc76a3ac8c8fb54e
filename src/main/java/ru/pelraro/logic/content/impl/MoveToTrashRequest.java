/*
 * A dialog result command that moves mails to the folder its builder presets. On execution it asks
 * the move dialog factory for a dialog for that folder id and shows it under the move-to-trash
 * action.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;

/**
 * Moves the request's mails to the trash (500002) with an undo, through the move dialog of its complete factory.
 * The request's own result (under its request code) goes out first.
 */
public class MoveToTrashRequest extends DialogResultCommand {

    /**
     * Private, so instances come only from Builder.create.
     */
    private MoveToTrashRequest(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                  @Nullable ResultReceiverDialog.ResultReceiver resultReceiver, @Nullable FragmentManager manager) {
        super(args, requestCode, target, resultReceiver, manager);
    }

    @Override
    protected void onExecuted() {
        // The factory picks the dialog from getFolderId(), which is the value the builder set. The
        // dialog also gets the editor factory, undo text provider and undo listener, and it is
        // shown with the fragment tag MoveCompleteDialog.
        showActionDialog(getMoveDialogFactory().create(getFolderId(), getEditorFactory(), getUndoStringProvider(),
                getUndoListener()), EntityAction.MOVE_TO_TRASH, "MoveCompleteDialog");
    }

    public static class Builder extends DialogCommandBuilder<MoveToTrashRequest> {

        public Builder() {
            // The target folder id is set in the builder's constructor, so it is already in place
            // before any other builder call.
            setFolderId(500002L);
        }

        @Override
        protected MoveToTrashRequest create(Bundle args, RequestCode requestCode, @Nullable FragmentRequest target,
                               @Nullable ResultReceiverDialog.ResultReceiver resultReceiver,
                               @Nullable FragmentManager manager) {
            return new MoveToTrashRequest(args, requestCode, target, resultReceiver, manager);
        }
    }
}
