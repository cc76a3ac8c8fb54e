/*
 * Creates the two EditOperation kinds from one shared EditorFactory. Both kinds get an editor
 * through edit(manager) and attach the result callback and access callback in the same way. They
 * differ only in the final call: unsubscribe ends with execute(), spam ends with getCommand().
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;

public class EditOperationFactory {

    private final EditorFactory editorFactory;

    public EditOperationFactory(EditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public EditOperation createSpamOperation() {
        return new SpamEditOperation(editorFactory);
    }

    public EditOperation createUnsubscribeOperation() {
        return new UnsubscribeEditOperation(editorFactory);
    }

	private static class UnsubscribeEditOperation extends EditOperation {
		private static final long serialVersionUID = -7330132711411186776L;

		protected UnsubscribeEditOperation(EditorFactory editorFactory) {
			super(editorFactory, "unsubscr");
		}

		/**
		 * The chain is cast to a raw CommandBuilder so that execute() can be called on it; any
		 * returned builder is discarded.
		 */
		@Override
		public void execute(CommonDataManager manager,
				DataManager.ResultHandler<DataManager.CompletedCallback> callback,
				AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {

			((CommandBuilder) getEditorFactory().edit(manager).withCallback(callback)
					.withAccessCallBack(accessCallBackHolder)).execute();

		}
	}

	private static class SpamEditOperation extends EditOperation {
		private static final long serialVersionUID = 5887466683341467451L;

		protected SpamEditOperation(EditorFactory editorFactory) {
			super(editorFactory, "markSpam");
		}

		/**
		 * This ends with getCommand(), which builds the spam command. The returned UndoableAction
		 * is not kept here.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void execute(CommonDataManager manager,
				DataManager.ResultHandler<DataManager.CompletedCallback> callback,
				AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {

			((CommandBuilder) getEditorFactory().edit(manager).withCallback(callback)
					.withAccessCallBack(accessCallBackHolder)).getCommand();
		}
	}
}
