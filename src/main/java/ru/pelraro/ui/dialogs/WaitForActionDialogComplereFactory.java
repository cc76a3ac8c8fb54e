package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * Makes the move dialogs that wait for the move to be done: {@link WaitForActionMoveCompleteDialog}.
 */
public class WaitForActionDialogComplereFactory implements MoveCompleteDialogAbstractFactory {

    private static final long serialVersionUID = 1L;

    @Override
    public MoveCompleteDialogBase create(long folderId, EditorFactory factory, UndoStringProvider provider,
                                         UndoPreparedListener listener) {
        return WaitForActionMoveCompleteDialog.newInstance(folderId, factory, provider, listener);
    }
}
