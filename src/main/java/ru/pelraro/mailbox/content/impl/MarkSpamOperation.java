/*
 * Operation that, when submitted, shows the undoable spam dialog for the selected entity. The
 * Builder presets folder id -1L. submitInternal pulls the undo string provider from the arguments,
 * builds the dialog through MarkSpamDialogFactory, sends its result to the target with the SPAM
 * request code for the entity, and adds it under TAG_MARK_SPAM_COMPLETE.
 */
package ru.pelraro.mailbox.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MarkSpamDialogFactory;
import ru.pelraro.ctrl.dialogs.UndoDialog;
import ru.pelraro.ctrl.dialogs.UndoDialogHelper;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.ui.RequestCode;

public class MarkSpamOperation extends ImmediatelyMailboxContextOperationImpl {
    private MarkSpamOperation(Bundle extras,
                              RequestCode requestCode,
                              @Nullable TargetFragAndCode targetFragAndCode,
                              @Nullable UndoDialogHelper.UndoDialogConfig undoDialogConfig, @Nullable FragmentManager fragmentManager) {
        super(extras, requestCode, targetFragAndCode, undoDialogConfig, fragmentManager);
    }

    public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder<MarkSpamOperation> {

        public Builder() {
            // Preset in the constructor, so it applies before any builder call the caller makes.
            setFolderId(-1L);
        }

        @Override
        protected MarkSpamOperation createInstance(Bundle args, RequestCode undoDialogPreviewRequestCode, TargetFragAndCode targetFragAndCode, UndoDialogHelper.UndoDialogConfig undoDialogConfig, FragmentManager fragmentManager) {
            return new MarkSpamOperation(args, undoDialogPreviewRequestCode, targetFragAndCode, undoDialogConfig, fragmentManager);
        }
    }

    public static final String TAG_MARK_SPAM = "MarkSpam";
    public static final String TAG_MARK_SPAM_COMPLETE = "MarkSpamComplete";

    @Override
    protected void submitInternal() {
        FragmentManager fragmentManager = getFragmentManager();
        // Without a fragment manager the submit is a no-op.
        if (fragmentManager != null) {
            UndoStringProvider provider = (UndoStringProvider) getArguments()
                    .getSerializable("undo_messages_provider");
            UndoDialog instance = MarkSpamDialogFactory.create(getEditorFactory(), provider);
            // The code comes from EntityAction.SPAM for the current entity, so the result the
            // target receives depends on both the action and the entity.
            instance.setTargetAndCode(getTarget(), EntityAction.SPAM.getCode(getEntity()));
            // Committing with state loss allowed means adding the dialog after the host saved its
            // state does not throw, though the dialog may be dropped.
            fragmentManager.beginTransaction().add(instance, TAG_MARK_SPAM_COMPLETE).commitAllowingStateLoss();
        }
    }
}
