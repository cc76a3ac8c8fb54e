package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * An observer that wants only the result: a cancellation is ignored, an error is logged.
 */
@LogConfig(logLevel = Level.D, logTag = "ArbiterCallback")
public abstract class ArbiterCallback<T> implements CommandObservable.CommandCallback<T> {

    private static final Log LOG = Log.getLog(ArbiterCallback.class);

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception e) {
        LOG.e("Command failed", e);
    }
}
