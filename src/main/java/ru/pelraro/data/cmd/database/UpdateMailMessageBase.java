/*
 * Shared run for commands that change mail messages on the DATABASE executor. A subclass builds a
 * ChangeSet in buildChangeSet; the parent's thread, account and folder changes are then applied in
 * that order for the profile's login. The result carries the ChangeSet and the collected rows; an
 * SQLException is printed and returned in the result instead of thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.server.BaseServerCommandParams;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.ChangeSet;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

public abstract class UpdateMailMessageBase<P extends BaseServerCommandParams> extends BaseThreadsAndMailsDbCmd<P, MailMessage, Integer> {

    protected UpdateMailMessageBase(Context context, P params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext applicationContext) {
        return applicationContext.getExecutor("DATABASE");
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) {
        try {
            ChangeSet changeSet = buildChangeSet(dao);
            String account = getParams().getMailboxContext().getProfile().getLogin();
            applyThreadChanges(changeSet, account);
            applyAccountChanges(account);
            applyFolderChanges(changeSet, account);
            return new CommandResult.Result2<>(changeSet, getCollectedRows());
        } catch (SQLException e) {
            e.printStackTrace();
            return new CommandResult.Result2<>(e);
        }
    }

    /**
     * Implementations do their message writes here and record the affected threads and folders in
     * the returned ChangeSet, which the steps in onExecute consume.
     */
    protected abstract ChangeSet buildChangeSet(Dao<MailMessage, Integer> dao) throws SQLException;
}
