/*
 * Runs the editor from the stored EditorFactory as a command while a progress dialog is shown,
 * then plays the spam sound and hands the factory back to the caller. MarkSpamAbEvent builds the
 * command in access with itself as callback. On completion the handler plays the sound and builds
 * a result intent holding the factory. It then dismisses the dialog, calls onDetach and sends
 * RESULT_OK with that intent.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.SoundType;

public class MarkSpamAddressBookCompleteDialog extends AccessEventDialogBase {

    /**
     * Package-private, so only classes in this package can create it.
     */
    static ProgressDialogFragment newInstance(EditorFactory factory) {
        ProgressDialogFragment markSpamCompleteDialog = new MarkSpamAddressBookCompleteDialog();
        markSpamCompleteDialog.setArguments(createFactoryArguments(factory));
        return markSpamCompleteDialog;
    }

    @Override
    protected void startOperation() {
        dispatchEvent(new MarkSpamAbEvent(this));
    }

    private void playSound () {
        SoundService.from (getContext ()).play (SoundType.spam ());
    }

    private static class MarkSpamAbEvent extends FragmentAccessEvent<MarkSpamAddressBookCompleteDialog, DataManager.CompletedCallback> {

        private static final long serialVersionUID = 5286813588533230142L;

        MarkSpamAbEvent(MarkSpamAddressBookCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callback) throws AccessibilityException {
            final MarkSpamAddressBookCompleteDialog dialog = getOwnerOrThrow();
            final DataManager dataManager = getDataManagerOrThrow();
            // The cast to CommandBuilder requires the factory's editor to be one. getCommand is
            // called only after both the completion callback and the access holder are attached.
            final CommandBuilder builder = (CommandBuilder) dialog.getEditorFactory().edit(dataManager)
                    .withCallback(this)
                    .withAccessCallBack(callback);
            builder.getCommand();
        }

        @Override
        public boolean onCancelled() {
            // Returns true whether or not the owner still exists.
            DialogFragment progressFragment = getOwner();
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
                return true;
            }
            return true;
        }

        protected Intent getResultIntent() {
            Intent intent = new Intent();
            final MarkSpamAddressBookCompleteDialog owner = getOwnerOrThrow();
            final EditorFactory factory = owner.getEditorFactory();
            intent.putExtra("editor_factory", factory);
            return intent;
        }

        @Override
        protected @NonNull
        DataManager.CompletedCallback getCallHandler(@NonNull final MarkSpamAddressBookCompleteDialog dialog) {
            return new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    dialog.playSound();
                    // Built before dismissal and onDetach, because getResultIntent reads the owner
                    // through getOwnerOrThrow.
                    final Intent intent = getResultIntent();
                    dialog.dismissAllowingStateLoss();

                    onDetach();

                    // The result goes through the dialog reference captured by getCallHandler, not
                    // through getOwner.
                    dialog.sendResult(Activity.RESULT_OK, intent);
                }
            };
        }
    }
}
