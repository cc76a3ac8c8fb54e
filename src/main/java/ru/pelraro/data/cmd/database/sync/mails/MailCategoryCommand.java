package ru.pelraro.data.cmd.database.sync.mails;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Queues a new transaction category of a mail for the server.
 */
public class MailCategoryCommand extends AddSyncActionCommand<ChangeMailCategorySyncInfo> {

    public MailCategoryCommand(Context context, MailboxContext mailboxContext, String mailId,
            MailItemTransactionCategory category, boolean keepChangedEmailsIds) {
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY,
                new ChangeMailCategorySyncInfo(mailId, category, 0L, keepChangedEmailsIds));
    }

    @Override
    protected Object createSyncInfo() {
        return getParams();
    }
}
