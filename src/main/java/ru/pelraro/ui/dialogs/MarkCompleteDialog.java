/*
 * Applies a MarkOperation through an editor from the stored EditorFactory while a dialog is shown.
 * newInstance puts the operation next to the factory arguments. In access, MarkEvent builds an
 * editor on the data manager, registers itself as callback and applies the operation. The
 * CompletedCallback then dismisses the dialog and calls onEventComplete.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;

public class MarkCompleteDialog extends AccessEventDialogBase {

    public static MarkCompleteDialog newInstance(@NonNull EditorFactory factory, MarkOperation operation) {
        MarkCompleteDialog dialog = new MarkCompleteDialog();
        Bundle bundle = createFactoryArguments(factory);
        bundle.putSerializable("extra_operation", operation);
        dialog.setArguments(bundle);
        return dialog;
    }

    private MarkOperation getOperation() {
        // The cast relies on newInstance having stored a MarkOperation under "extra_operation".
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    protected void startOperation() {
        dispatchEvent(new MarkEvent(this));
    }

    private static class MarkEvent extends FragmentAccessEvent<MarkCompleteDialog, DataManager.CompletedCallback> {

        private static final long serialVersionUID = -2750844330886274326L;

        protected MarkEvent(MarkCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MarkCompleteDialog removeCompleteDialog = getOwnerOrThrow();
            // The operation is applied by the last call in the chain, after this event has been
            // registered to receive completion.
            removeCompleteDialog.getEditorFactory().edit(getDataManagerOrThrow()).withCallback(this)
                    .withMarkOperation(removeCompleteDialog.getOperation());
        }

        @Override
        public boolean onCancelled() {
            MarkCompleteDialog removeCompleteDialog = getOwner();
            if (removeCompleteDialog != null) {
                removeCompleteDialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        protected @NonNull
        DataManager.CompletedCallback getCallHandler(@NonNull final MarkCompleteDialog dialog) {
            return new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
