package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.logic.content.CommandFactory;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs the commands that change cached rows and hands back their undo: once a command is done, the
 * rows it changed (as they were before) go to the returned {@link DataCommand}.
 */
@LogConfig(logLevel = Level.D, logTag = "CacheController")
public class CacheController implements CommandFactory {

    private static final Log LOG = Log.getLog(CacheController.class);

    private final Context context;
    private UndoableAction registered;

    public CacheController(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> UndoableAction createCommand(MailCommand<?, ?> command, Class<T> dataClass) {
        final DataCommand<T> action = new DataCommand<>(context, dataClass);
        ((MailCommand<?, Object>) command).execute(Arbiter.from(context))
                .observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
                    @Override
                    public void onDone(Object result) {
                        if (result instanceof CommandStatus.OK
                                && ((CommandStatus.OK<?>) result).getData() instanceof DatabaseResult) {
                            action.setResult((DatabaseResult) ((CommandStatus.OK<?>) result).getData());
                        } else {
                            LOG.d("nothing to undo after " + result);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return action;
    }

    /**
     * Only the latest edit offers its undo: registering one drops the undo of the one before.
     */
    public synchronized void register(UndoableAction action) {
        UndoableAction previous = registered;
        registered = action;
        if (previous != null && previous != action) {
            previous.cancelUndo();
        }
    }
}
