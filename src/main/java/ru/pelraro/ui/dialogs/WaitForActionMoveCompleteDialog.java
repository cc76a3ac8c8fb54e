/*
 * A move-complete dialog that starts a MoveMailsInThreadEvent carrying a completion message, a
 * sound and the undo listener. The event builds an undoable action from the owner's editor
 * factory, wiring in the data manager, the access callback, itself as the callback and a composite
 * undo listener, and aims it at the owner's folder id.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public class WaitForActionMoveCompleteDialog extends MoveCompleteDialog {

	public static MoveCompleteDialogBase newInstance(long folderId, EditorFactory editorFactory,
													 UndoStringProvider provider, UndoPreparedListener listener) {
		MoveCompleteDialogBase progress = new WaitForActionMoveCompleteDialog();
		// The undo provider and listener come from newArguments, and the folder id is added
		// alongside them.
		Bundle args = newArguments(editorFactory, provider, listener);
		args.putLong("folder_id", folderId);
		progress.setArguments(args);
		return progress;
	}

	@Override
	protected void runEvent() {
		// The completion message is built now, at start, from the provider, the data manager and
		// the folder id, and is handed to the event.
		startEvent(new MoveMailsInThreadEvent(this, getCompleteMessage(getUndoProvider(), getDataManager(), getFolderId()), getSound(),
				getUndoListener()));
	}

	private static class MoveMailsInThreadEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

		private static final long serialVersionUID = 7710123174357416531L;

		protected MoveMailsInThreadEvent(MoveCompleteDialog dialog, String undoMessage, Sound sound,
										 UndoPreparedListener undoListener) {
			super(dialog, undoMessage, sound, undoListener);
		}

		@Override
		UndoableAction getUndoableAction(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			// The owner is looked up on each access instead of being held by the event.
			MoveCompleteDialog target = getOwnerOrThrow();
			// forFolder comes last and yields the UndoableAction returned to the base event.
			return target.getEditorFactory().edit(getDataManagerOrThrow())
					.withAccessCallBack(accessCallBackHolder)
					.withCallback(this)
					.withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
					.forFolder(target.getFolderId());
		}

	}
}
