package ru.pelraro.logic.cmd;

import ru.pelraro.util.sound.Sound;

/**
 * A screen that offers the undo of an action: told when the undo is ready and given the action
 * with the message and sound to show it with.
 */
public interface UndoPreparedHandler {

    void onUndoPrepared();

    void onUndoAction(UndoableAction undoableAction, String undoMessage, Sound sound);
}
