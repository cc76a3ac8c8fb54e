package ru.pelraro.ui.dialogs;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * Makes the dialog that completes a move; it travels in dialog arguments ("move_dialog_factory").
 */
public interface MoveCompleteDialogAbstractFactory extends Serializable {

    MoveCompleteDialogBase create(long folderId, EditorFactory factory, UndoStringProvider provider,
                                  UndoPreparedListener listener);
}
