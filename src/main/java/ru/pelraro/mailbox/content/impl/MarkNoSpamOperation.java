/*
 * Operation that, when submitted, shows the undoable not-spam dialog for the selected entity. The
 * Builder presets folder id 0L and builds instances through the private constructor.
 * submitInternal reads the undo string provider from the arguments, builds the dialog with the
 * editor factory, points its result at the target with the UNSPAM request code, and adds it to the
 * fragment manager.
 */
package ru.pelraro.mailbox.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MarkNoSpamDialogFactory;
import ru.pelraro.ctrl.dialogs.UndoDialog;
import ru.pelraro.ctrl.dialogs.UndoDialogHelper;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamOperation")
public class MarkNoSpamOperation extends ImmediatelyMailboxContextOperationImpl {

    /**
     * Private, so instances come only from Builder.createInstance.
     */
    private MarkNoSpamOperation(Bundle extras,
                                RequestCode requestCode,
                                @Nullable TargetFragAndCode targetFragAndCode,
                                @Nullable UndoDialogHelper.UndoDialogConfig undoDialogConfig, @Nullable FragmentManager fragmentManager) {
        super(extras, requestCode, targetFragAndCode, undoDialogConfig, fragmentManager);
    }

    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder<MarkNoSpamOperation> {

        public Builder() {
            // Set in the constructor, so it is in place before any setter the caller chains
            // afterwards.
            setFolderId(0L);
        }

        @Override
        protected MarkNoSpamOperation createInstance(Bundle args, RequestCode undoDialogPreviewRequestCode, TargetFragAndCode targetFragAndCode, UndoDialogHelper.UndoDialogConfig undoDialogConfig, FragmentManager fragmentManager) {
            return new MarkNoSpamOperation(args, undoDialogPreviewRequestCode, targetFragAndCode, undoDialogConfig, fragmentManager);
        }
    }

    public static final String TAG_MARK_NO_SPAM = "MarkNoSpam";
    public static final String TAG_MARK_NO_SPAM_COMPLETE = "MarkNoSpamComplete";

    @Override
    protected void submitInternal() {
        FragmentManager fragmentManager = getFragmentManager();
        // Without a fragment manager the method does nothing, so no dialog appears for an
        // operation built without one.
        if (fragmentManager != null) {
            // A missing "undo_messages_provider" entry yields null here, and that null is passed
            // to the factory unchanged.
            UndoStringProvider provider = (UndoStringProvider) getArguments()
                    .getSerializable("undo_messages_provider");
            UndoDialog instance = MarkNoSpamDialogFactory.create(getEditorFactory(), provider);
            instance.setTargetAndCode(getTarget(), EntityAction.UNSPAM.getCode(getEntity()));
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, but the transaction can then be lost when that state is restored.
            fragmentManager.beginTransaction().add(instance, TAG_MARK_NO_SPAM_COMPLETE).commitAllowingStateLoss();
        }
    }
}
