package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The undoable side of a submitted data command: once the command is done it is given the rows
 * the command changed, as they were before ({@link #setResult}); its undo writes them back.
 */
@LogConfig(logLevel = Level.D, logTag = "DataCommand")
public class DataCommand<T> implements UndoableAction {

    private static final Log log = Log.getLog(DataCommand.class);

    private final Context context;
    private final Class<T> dataClass;
    private final List<UndoPreparedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DatabaseResult result;
    private volatile boolean cancelled;

    public DataCommand(Context context, Class<T> dataClass) {
        this.context = context.getApplicationContext();
        this.dataClass = dataClass;
    }

    /**
     * The command is done: its undo is ready.
     */
    public void setResult(DatabaseResult result) {
        this.result = result;
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoPrepared();
        }
    }

    /**
     * A listener added after the undo was prepared is told so at once.
     */
    @Override
    public void addUndoPreparedListener(UndoPreparedListener listener) {
        listeners.add(listener);
        if (result != null) {
            listener.onUndoPrepared();
        }
    }

    @Override
    public void removeUndoPreparedListener(UndoPreparedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Nothing is undone before the command is done or after the undo was cancelled.
     */
    @Override
    public void undo(Context context) {
        final DatabaseResult rows = result;
        if (rows == null || cancelled) {
            log.d("nothing to undo");
            return;
        }
        result = null;
        final Context appContext = context.getApplicationContext();
        new UndoDbCmd<>(appContext, dataClass, rows).execute(Arbiter.from(appContext))
                .observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
                    @Override
                    public void onComplete() {
                        for (UndoPreparedListener listener : listeners) {
                            listener.onUndoRun(appContext);
                        }
                    }
                });
    }

    @Override
    public void cancelUndo() {
        cancelled = true;
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }
}
