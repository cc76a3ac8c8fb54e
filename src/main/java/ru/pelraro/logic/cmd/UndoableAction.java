package ru.pelraro.logic.cmd;

import android.content.Context;

/**
 * An action whose change can be taken back until its undo is cancelled. Listeners hear when the
 * undo is prepared, cancelled and run.
 */
public interface UndoableAction {

    void addUndoPreparedListener(UndoPreparedListener listener);

    void removeUndoPreparedListener(UndoPreparedListener listener);

    /**
     * Takes the change back and tells the listeners that the undo ran.
     */
    void undo(Context context);

    /**
     * Drops the undo: the change stays.
     */
    void cancelUndo();
}
