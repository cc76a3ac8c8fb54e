package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Runs a database command (or a group of them) in one transaction of the mail database. It runs
 * on the "DATABASE" executor, so the commands inside run on the same thread and connection, each
 * in a transaction nested in this one. A result that is not a successful database result (or an
 * exception) rolls the whole transaction back; the result is taken as the wrapper's own either way.
 */
public class TransactionWrapper extends MailCommandBase {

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
    protected Object onExecute(CommandContext commandContext) {
        // The transaction is the database's own rather than ORMLite's, so the ORMLite transaction
        // of each command inside is a complete nested one.
        SQLiteDatabase db = MailContentProvider.getDataBaseHelper(context, MailContentProvider.AUTHORITY)
                .getWritableDatabase();
        db.beginTransaction();
        try {
            Object result = onExecuteCommand(command, commandContext);
            if (DatabaseResults.isSuccessful(result)) {
                db.setTransactionSuccessful();
            }
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A command that can run in a transaction: it names the context whose database it uses.
     */
    public interface Transactional {
        Context getContext();
    }
}
