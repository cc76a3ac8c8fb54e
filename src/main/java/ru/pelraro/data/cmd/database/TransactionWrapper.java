package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs a database command (or a group of them) in one transaction of the mail database. It runs
 * on the "DATABASE" executor, so the commands inside run on the same thread and connection. A
 * result that is not a successful database result rolls the whole transaction back; the result
 * is taken as the wrapper's own either way.
 */
@LogConfig(logLevel = Level.D, logTag = "TransactionWrapper")
public class TransactionWrapper extends MailCommandBase {

    private static final Log log = Log.getLog(TransactionWrapper.class);

    private final MailCommand<?, ?> command;
    private final Context context;

    protected TransactionWrapper(MailCommand<?, ?> command, Context context) {
        this.command = command;
        this.context = context;
    }

    public static <C extends MailCommand<?, ?> & Transactional> TransactionWrapper wrap(C command) {
        return new TransactionWrapper(command, command.getContext());
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Object onExecute(final CommandContext commandContext) {
        ConnectionSource source = MailContentProvider.getDataBaseHelper(context, MailContentProvider.AUTHORITY)
                .getConnectionSource();
        try {
            return TransactionManager.callInTransaction(source, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Object result = onExecuteCommand(command, commandContext);
                    if (!DatabaseResults.isSuccessful(result)) {
                        throw new RolledBack(result);
                    }
                    return result;
                }
            });
        } catch (SQLException e) {
            if (e.getCause() instanceof RolledBack) {
                return ((RolledBack) e.getCause()).result;
            }
            log.e("Transaction failed: " + command.getClass().getSimpleName(), e);
            return new CommandResult.Result2<>(e);
        }
    }

    /**
     * A command that can run in a transaction: it names the context whose database it uses.
     */
    public interface Transactional {
        Context getContext();
    }

    private static class RolledBack extends RuntimeException {
        private final transient Object result;

        RolledBack(Object result) {
            super("rolled back");
            this.result = result;
        }
    }
}
