/*
 * Describes a serializable, named operation tied to an EditorFactory. Subclasses implement
 * execute, which builds an editor for the given data manager, attaches the result and access
 * callbacks, and runs one command.
 */
package ru.pelraro.logic.content.impl;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;

/**
 * An operation performed through an editor obtained from its {@link EditorFactory}.
 */
public abstract class EditOperation implements Serializable {
	private static final long serialVersionUID = -4402474481678825364L;
	/**
	 * This field is serialized with the operation, so serialization succeeds only if the factory
	 * object can be serialized too.
	 */
	private EditorFactory mEditorFactory;
	private String mName;

	protected EditOperation(EditorFactory editorFactory, String name) {
		mEditorFactory = editorFactory;
		mName = name;
	}

	public EditorFactory getEditorFactory() {
		return mEditorFactory;
	}

	public String getName() {
		return mName;
	}

	public abstract void execute(CommonDataManager manager,
			DataManager.ResultHandler<DataManager.CompletedCallback> callback,
			AccessCallBackHolder accessCallBackHolder) throws AccessibilityException;
}
