/*
 * Fluent contract for building an undoable mail command. The with methods return the builder's own
 * type T so that calls chain. getCommand, forFolder, withMarkOperation and getPendingCommand
 * return an UndoableAction, while execute returns the builder, and any of these may throw
 * AccessibilityException.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;

public interface CommandBuilder<T extends CommandBuilder<?>> extends AccessControlled<T> {

    UndoableAction getCommand() throws AccessibilityException;

    UndoableAction forFolder(long folderId) throws AccessibilityException;

    UndoableAction withMarkOperation(MarkOperation operation) throws AccessibilityException;

    T withUndoListener(UndoPreparedListener undoPreparedListener);

    T withCallback(DataManager.ResultHandler<DataManager.CompletedCallback> callback);

    T withCommandFactory(CommandFactory commandFactory);

    T withFlag(boolean canUndo);

    UndoableAction getPendingCommand() throws AccessibilityException;

    T execute() throws AccessibilityException;

}
