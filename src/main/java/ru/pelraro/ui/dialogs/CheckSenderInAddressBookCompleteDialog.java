package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * Marks the mail view's mails as spam. Where the screen allows an edit operation the marking can
 * be undone (the mark-spam dialog); otherwise it goes through the address book's mark-spam
 * dialog, which plays the spam sound and has no undo. Either answers under this dialog's code.
 */
public class CheckSenderInAddressBookCompleteDialog extends MarkSpamCompleteDialog {

	public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory factory, boolean editOperationEnabled,
																	 UndoStringProvider provider, UndoPreparedListener listener) {
		CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
		Bundle arguments = newArguments(factory, provider, listener);
		arguments.putBoolean("edit_operation_enabled", editOperationEnabled);
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	protected void runEvent() {
		if (getArguments().getBoolean("edit_operation_enabled")) {
			super.runEvent();
			return;
		}
		ProgressDialogFragment dialog = MarkSpamAddressBookCompleteDialog.newInstance(getEditorFactory());
		dialog.setTargetFragment(getTargetFragment(), getTargetRequestCode());
		getFragmentManager().beginTransaction().add(dialog, "MarkSpamAddressBook").commitAllowingStateLoss();
		dismissAllowingStateLoss();
	}
}
