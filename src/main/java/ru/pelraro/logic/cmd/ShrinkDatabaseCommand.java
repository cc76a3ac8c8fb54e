package ru.pelraro.logic.cmd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shrinks the mail database: the transfer moves the rows of its tables that are still needed,
 * then the freed pages are given back to the file system. The result is OK, or ERROR with the
 * exception.
 */
@LogConfig(logLevel = Level.D, logTag = "ShrinkDatabaseCommand")
public class ShrinkDatabaseCommand extends MailCommand<TransferImpl, CommandStatus<?>> {

    private static final Log log = Log.getLog(ShrinkDatabaseCommand.class);

    private final MailDatabaseHelper helper;

    public ShrinkDatabaseCommand(Context context, MailDatabaseHelper helper, TransferImpl transfer) {
        super(transfer);
        this.helper = helper;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            getParams().transfer(database);
            database.execSQL("VACUUM");
            return new CommandStatus.OK<>();
        } catch (RuntimeException e) {
            log.e("Unable to shrink the database", e);
            return new CommandStatus.ERROR<>(e);
        }
    }
}
