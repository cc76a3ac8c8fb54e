package ru.pelraro.ui.dialogs;

import java.io.Serializable;

/**
 * Makes the dialog that completes a move; it travels in dialog arguments ("move_dialog_factory").
 */
public interface MoveCompleteDialogAbstractFactory extends Serializable {
}
