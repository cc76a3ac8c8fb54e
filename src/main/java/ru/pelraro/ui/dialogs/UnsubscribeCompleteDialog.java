/*
 * Shows a progress dialog while the mails of its editor factory are unsubscribed from their
 * newsletters. newInstance stores the factory and the progress message in the arguments. runEvent
 * then starts an UnsubscribeEvent. The event builds the unsubscribe operation from the dialog's
 * factory and executes it against the data manager, passing itself as the callback. When the
 * operation reports completion, the dialog's result is set to RESULT_OK.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.EditorFactory;

/**
 * Unsubscribes from the newsletters of its editor factory's mails, with progress; RESULT_OK when
 * done.
 */
public class UnsubscribeCompleteDialog extends EditorProgressDialog {

    public static UnsubscribeCompleteDialog newInstance(EditorFactory factory) {
        UnsubscribeCompleteDialog dialog = new UnsubscribeCompleteDialog();
        dialog.setArguments(createEditorArguments(factory));
        // getArguments() returns the bundle set on the line above, so this order is required;
        // calling it before setArguments would give null.
        dialog.getArguments().putInt("message", R.string.unsubscribe_progress);
        return dialog;
    }

    @Override
    protected void runEvent() {
        startEvent(new UnsubscribeEvent(this));
    }

    private static class UnsubscribeEvent extends FragmentAccessEvent<UnsubscribeCompleteDialog, DataManager.CompletedCallback> {

        private static final long serialVersionUID = 1L;

        UnsubscribeEvent(UnsubscribeCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The event passes itself to execute, so the operation's completion reaches the
            // handler that getCallHandler builds for the current dialog.
            new EditOperationFactory(getOwnerOrThrow().getEditorFactory()).createUnsubscribeOperation()
                    .execute(getDataManagerOrThrow(), this, holder);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull final UnsubscribeCompleteDialog dialog) {
            return new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    // The result carries no intent, so the receiver gets RESULT_OK with null data.
                    dialog.setResult(Activity.RESULT_OK, null);
                }
            };
        }
    }
}
