/*
 * Marks the selected mails as spam from a completion dialog. newInstance packs the editor factory,
 * undo strings and undo listener into the arguments. runEvent starts a MarkSpamEvent with the spam
 * message and spam sound, and that event builds the undoable command through the factory's editor.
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
import ru.pelraro.util.sound.SoundType;

public class MarkSpamCompleteDialog extends UndoableDialogFragment {


	public static CompleteDialog newInstance(EditorFactory f, UndoStringProvider provider, UndoPreparedListener listener) {
		CompleteDialog dialog = new MarkSpamCompleteDialog();
		Bundle arguments = newArguments(f, provider, listener);
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	protected void runEvent() {
		startEvent(new MarkSpamEvent(this, getUndoProvider().getSpamMessage(getContext()), getUndoListener()));
	}

	private static class MarkSpamEvent extends UndoableDialogAccessEvent<MarkSpamCompleteDialog> {

		private static final long serialVersionUID = -3272148085021006818L;

		protected MarkSpamEvent(MarkSpamCompleteDialog owner, String message, UndoPreparedListener listener) {
			super(owner, message, SoundType.spam(), listener);
		}

		@Override
		UndoableAction getUndoableAction(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// The command is built on the owner's editor factory with this event as its callback,
			// and all undo listeners are merged into one composite listener.
			return getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow()).withCallback(this).withAccessCallBack(accessCallBack).withUndoListener(new UndoPreparedCompositeListener(getUndoListeners())).getCommand();
		}
	}
}
