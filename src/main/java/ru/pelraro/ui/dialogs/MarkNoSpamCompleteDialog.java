/*
 * Runs the factory's editor as an undoable command while a dialog is shown. newInstance builds the
 * arguments from the editor factory, an undo text provider and an undo listener. startOperation
 * dispatches a MarkNoSpamEvent that carries the provider's unspam message and the listener. The
 * event then turns the factory's editor into a pending UndoableAction.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamCompleteDialog")
public class MarkNoSpamCompleteDialog extends UndoableDialogFragment {

    private static final Log LOG = Log.getLog(MarkNoSpamCompleteDialog.class);

    public static ProgressDialogFragment newInstance(EditorFactory factory, UndoStringProvider undoStringProvider, UndoPreparedListener undoListener) {
        ProgressDialogFragment spamCompleteDialog = new MarkNoSpamCompleteDialog();
        spamCompleteDialog.setArguments(newArguments(factory, undoStringProvider, undoListener));
        return spamCompleteDialog;
    }

    @Override
    protected void startOperation() {
        // The undo text is resolved here with the fragment's context, so it is fixed at the moment
        // the operation starts.
        dispatchEvent(new MarkNoSpamEvent(this, getUndoProvider().getUnspamMessage(getContext()), getUndoListener()));
    }

    private static class MarkNoSpamEvent extends UndoableDialogAccessEvent<MarkNoSpamCompleteDialog> {

        private static final long serialVersionUID = 79420433756377028L;

        protected MarkNoSpamEvent(MarkNoSpamCompleteDialog owner, String undoString, UndoPreparedListener listener) {
            super(owner, undoString, listener);
        }

        @Override
        UndoableAction getUndoableAction(AccessCallBackHolder callback) throws AccessibilityException {
            // The access callback is set first, then this event as UndoableCallback, then a
            // composite wrapping every listener from getUndoListeners. getPendingCommand supplies
            // the action that is returned.
            return ((CommandBuilder) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withAccessCallBack(callback))
                    .withCallback((DataManager.UndoableCallback) this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .getPendingCommand();
        }
    }
}
