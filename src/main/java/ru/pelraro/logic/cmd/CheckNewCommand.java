package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the server for a page of a container's mails and stores them in the database, each in place
 * of a stored mail of the same id (but a stored mail with changes not yet sent), and the Inbox's
 * meta threads its answer gives in place of the stored ones. OK carries a
 * {@link CheckNewBase.ResultCheckNewHolder} of the mails and the folder id; a load for the stored
 * mails only does not ask (NOT_EXECUTED); a failed request gives its status.
 */
@LogConfig(logLevel = Level.D, logTag = "CheckNewCommand")
public abstract class CheckNewCommand extends CheckNewBase<LoadMailsParams<?>, MailMessage, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(CheckNewCommand.class);

    protected CheckNewCommand(Context context, LoadMailsParams<?> params) {
        super(context, params);
    }

    protected abstract GetMailListRequest createRequest();

    /**
     * The folder the holder of the result names.
     */
    protected abstract long getFolderId();

    @Override
    @SuppressWarnings("unchecked")
    protected CommandStatus<?> onExecute(CommandContext context) {
        if (getParams().isCacheOnly()) {
            return new CommandStatus.NOT_EXECUTED<>(null);
        }
        CommandStatus<?> status;
        GetMailListRequest request = createRequest();
        try {
            status = request.execute(context).get();
        } catch (Exception e) {
            LOG.e("Mail list request failed", e);
            return new CommandStatus.ERROR<>(e);
        }
        if (!(status instanceof CommandStatus.OK) || status instanceof CommandStatus.NOT_MODIFIED) {
            return status;
        }
        final List<MailMessage> mails = (List<MailMessage>) status.getData();
        try {
            store(mails, request.getMetaThreads());
        } catch (Exception e) {
            LOG.e("Unable to store the loaded mails", e);
            return new CommandStatus.ERROR<>(e);
        }
        getContext().getContentResolver().notifyChange(MailMessage.getContentUri(getParams().getAccount()), null);
        return new CommandStatus.OK<>(new ResultCheckNewHolder<>(mails, getFolderId()));
    }

    /**
     * Stores the mails, and the meta threads of an answer that has them in place of the account's.
     */
    private void store(final List<MailMessage> mails, final List<MetaThread> metaThreads) throws Exception {
        final Dao<MailMessage, Integer> dao = MailContentProvider.getDao(getContext(), MailMessage.class);
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (metaThreads != null) {
                    Dao<MetaThread, Long> threads = MailContentProvider.getDao(getContext(), MetaThread.class);
                    DeleteBuilder<MetaThread, Long> old = threads.deleteBuilder();
                    old.where().eq("account", getParams().getAccount());
                    old.delete();
                    for (MetaThread thread : metaThreads) {
                        threads.create(thread);
                    }
                }
                for (MailMessage mail : mails) {
                    // A mail changed here and not yet sent keeps its changes until the sync sends them.
                    if (dao.queryBuilder().where().eq(MailMessage.COL_NAME_ID, mail.getId()).and().eq(MailMessage.COL_NAME_ACCOUNT, mail.getAccountName())
                            .and().ne(MailMessage.COL_NAME_CHANGES, 0).countOf() > 0) {
                        continue;
                    }
                    DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                    delete.where().eq(MailMessage.COL_NAME_ID, mail.getId()).and().eq(MailMessage.COL_NAME_ACCOUNT, mail.getAccountName());
                    delete.delete();
                    dao.create(mail);
                }
                return null;
            }
        });
    }
}
