/*
 * Sets the transaction category of one mail of one account in the local database and queues a sync
 * action that carries the mail id and that category. The public constructor builds the sync info
 * with a zero sync date and CHANGE_MAIL_TRANSACTION_CATEGORY. The package constructor lets a
 * subclass pass its own action type and info. applyLocally and createSyncInfo both read that info
 * back through getParams.
 */
package ru.pelraro.data.cmd.database.sync.mails;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Gives a mail a new transaction category and queues the change for the server.
 */
public class MailCategoryCommand extends AddSyncActionCommand<ChangeMailCategorySyncInfo> {

    public MailCategoryCommand(Context context, MailboxContext mailboxContext, String mailId,
            MailItemTransactionCategory category, boolean keepChangedEmailsIds) {
        this(context, mailboxContext, SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY,
                new ChangeMailCategorySyncInfo(mailId, category, 0L, keepChangedEmailsIds));
    }

    /**
     * Package-private so a subclass such as MailStatusCommand can reuse applyLocally with a
     * different action type and category.
     */
    MailCategoryCommand(Context context, MailboxContext mailboxContext, SyncActionType type,
            ChangeMailCategorySyncInfo syncInfo) {
        super(context, mailboxContext, type, syncInfo);
    }

    @Override
    protected void applyLocally(String account) throws SQLException {
        Dao<MailMessage, Integer> messages = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> query = messages.queryBuilder();
        query.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().eq(MailMessage.COL_NAME_ID, getParams().getMailId());
        // collectRows is handed the query for the same account and mail id before the update below
        // runs.
        collectRows(MailMessage.TABLE_NAME, MailMessage.class, query);
        UpdateBuilder<MailMessage, Integer> update = messages.updateBuilder();
        // Matches on account and mail id together; when no row matches, nothing is changed.
        update.updateColumnValue("transaction_category", getParams().getCategory()).where()
                .eq(MailMessage.COL_NAME_ACCOUNT, account).and().eq(MailMessage.COL_NAME_ID, getParams().getMailId());
        update.update();
    }

    @Override
    protected Object createSyncInfo() {
        // The queued sync info is the very params object built in the constructor.
        return getParams();
    }
}
