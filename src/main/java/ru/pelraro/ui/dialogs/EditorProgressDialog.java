package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.logic.content.EditorFactory;

/**
 * A complete dialog whose action the editor of its factory builds and runs.
 */
public abstract class EditorProgressDialog extends AccessEventDialogBase {

    protected static Bundle createEditorArguments(EditorFactory factory) {
        return createFactoryArguments(factory);
    }
}
