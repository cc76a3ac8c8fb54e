package ru.pelraro.mailbox.cmd;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * An observer that only wants to know that the command has ended, done or cancelled. An error is
 * logged.
 */
@LogConfig(logLevel = Level.D, logTag = "CommandObserver")
public abstract class CommandObserver<T> implements CommandObservable.CommandCallback<T> {

    private static final Log LOG = Log.getLog(CommandObserver.class);

    public abstract void onComplete();

    @Override
    public void onDone(T result) {
        onComplete();
    }

    @Override
    public void onCancelled() {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        LOG.e("Command failed", e);
    }
}
