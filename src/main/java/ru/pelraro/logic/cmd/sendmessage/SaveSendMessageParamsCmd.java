package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResults;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Saves the params of a mail being written or sent. Other database steps can be put before the
 * save (for example deleting the params saved before); a step that fails ends the whole with its
 * result. The result is that of the save: the saved params as item, count 1.
 */
public class SaveSendMessageParamsCmd extends MailCommandBase implements TransactionWrapper.Transactional {

    private final Context context;
    private final Save save;

    public SaveSendMessageParamsCmd(Context context, SendMessagePersistParamsImpl params) {
        this.context = context;
        this.save = new Save(context, params);
        addCommand(save);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command == save || !DatabaseResults.isSuccessful(result)) {
            removeAllCommands();
            setResult(result);
        }
        return result;
    }

    private static class Save extends DatabaseCommand<SendMessagePersistParamsImpl, SendMessagePersistParamsImpl, Long> {

        Save(Context context, SendMessagePersistParamsImpl params) {
            super(context, SendMessagePersistParamsImpl.class, params);
        }

        @Override
        public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
                Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
            dao.createOrUpdate(getParams());
            return new CommandResult.Result2<SendMessagePersistParamsImpl, Long>((Object) getParams());
        }
    }
}
