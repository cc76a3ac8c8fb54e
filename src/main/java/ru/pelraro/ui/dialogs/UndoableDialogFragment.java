/*
 * A base for editor progress dialogs that support undo. Its arguments add an undo string provider
 * and an undo-prepared listener on top of the editor arguments, and getters read them back. Both
 * undo callbacks are no-ops here.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.cmd.UndoPreparedHandler;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.sound.Sound;

public abstract class UndoableDialogFragment extends EditorProgressDialog implements UndoPreparedHandler {

	/**
	 * Private, and used only by newArguments in this class.
	 */
	private static Bundle buildArguments(EditorFactory editorFactory, UndoStringProvider provider) {
		Bundle args = createEditorArguments(editorFactory);
		args.putSerializable("undo_messages_provider", provider);
		return args;
	}

	public static Bundle newArguments(EditorFactory editorFactory, UndoStringProvider provider, UndoPreparedListener listener) {
		Bundle args = buildArguments(editorFactory, provider);
		args.putSerializable("extra_undo_prepared_listener", listener);
		return args;
	}

	/**
	 * Returns whatever was stored by newArguments, or null if the key is absent.
	 */
	protected UndoStringProvider getUndoProvider() {
		return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
	}

	protected UndoPreparedListener getUndoListener() {
		return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
	}

	@Override
	public void onUndoPrepared() {
	}

	@Override
	public void onUndoAction(UndoableAction undoableAction, String undoMessage, Sound sound) {
	}
}
