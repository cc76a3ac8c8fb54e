/*
 * Fluent base for builders whose commands can be undone. It stores an undo listener, a result
 * callback, a command factory and an async flag, and each with-method delegates to its setter,
 * which returns thisImpl. submitUndoable hands the command and its return type to the command
 * factory, so withCommandFactory must be called before any submission.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.CommandFactory;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.MailCommand;

abstract class UndoableManager<T extends UndoableManager<?>> extends AccessCheckedBuilder<T> implements CommandBuilder<T> {
    /**
     * Turns true on the first setUndoListener and is never reset.
     */
    private boolean undoEnabled;
    @Nullable
    private DataManager.ResultHandler<DataManager.CompletedCallback> resultCallback;
    @Nullable
    private CommandFactory undoCommandFactory;
    private UndoPreparedListener undoListener;
    private boolean async;

    public UndoableManager(Context context, CommonDataManager manager) {
        super(context, manager);
    }

    protected boolean isUndoEnabled() {
        return undoEnabled;
    }

    public T setUndoListener(UndoPreparedListener listener) {
        undoListener = listener;
        // Enables undo even when the listener is null.
        undoEnabled = true;
        return thisImpl();
    }

    public T setResultCallback(DataManager.ResultHandler<DataManager.CompletedCallback> callback) {
        resultCallback = callback;
        return thisImpl();
    }

    @Nullable
    protected DataManager.ResultHandler<DataManager.CompletedCallback> getResultCallback() {
        return resultCallback;
    }

    @Override
    public T withUndoListener(UndoPreparedListener undoPreparedListener) {
        return setUndoListener(undoPreparedListener);
    }

    @Override
    public T withCallback(DataManager.ResultHandler<DataManager.CompletedCallback> resultHandler) {
        return setResultCallback(resultHandler);
    }

    public UndoPreparedListener getUndoListener() {
        return undoListener;
    }

    @Override
    public T withCommandFactory(CommandFactory commandFactory) {
        return setUndoCommandFactory(commandFactory);
    }

    public T setUndoCommandFactory(CommandFactory commandFactory) {
        undoCommandFactory = commandFactory;
        return thisImpl();
    }

    public T setAsync(boolean async) {
        this.async = async;
        return thisImpl();
    }

    @Override
    public T withFlag(boolean async) {
        return setAsync(async);
    }

    public boolean isAsync() {
        return async;
    }

    <V> UndoableAction submitUndoable(MailCommand<?, ?> cmd, Class<V> returnType) throws AccessibilityException {
        // Read once into a local before the null check.
        CommandFactory factory = undoCommandFactory;
        if (factory != null) {
            return factory.createCommand(cmd, returnType);
        }
        // Reached whenever no command factory was set.
        throw new RuntimeException("Cannot submit undoable command");
    }
}
