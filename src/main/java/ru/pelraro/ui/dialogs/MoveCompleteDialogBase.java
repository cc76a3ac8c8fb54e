package ru.pelraro.ui.dialogs;

/**
 * The base of the dialogs that move mails to a folder with an undo: what a
 * {@link MoveCompleteDialogAbstractFactory} makes.
 */
public abstract class MoveCompleteDialogBase extends UndoableDialogFragment {

	/**
	 * The folder the mails go to.
	 */
	protected abstract long getFolderId();
}
