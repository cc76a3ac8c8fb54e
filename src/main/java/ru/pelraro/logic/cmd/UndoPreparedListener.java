package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Told when an undoable action can be undone, when its undo was dropped and when the undo ran. It
 * travels in dialog arguments, so it is Serializable.
 */
public interface UndoPreparedListener extends Serializable {

    void onUndoPrepared();

    void onUndoCancelled();

    void onUndoRun(@NonNull Context context);
}
