package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.content.EditorFactory;

/**
 * A progress dialog that applies an action to the mails and threads of its editor factory (kept in
 * its arguments): its operation is the event that {@link #runEvent} starts, unless it starts its
 * operation otherwise.
 */
public abstract class AccessEventDialogBase extends ProgressDialogFragment {

    protected static Bundle createFactoryArguments(EditorFactory factory) {
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", factory);
        return args;
    }

    public EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    @Override
    protected void startOperation() {
        runEvent();
    }

    protected void runEvent() {
    }
}
