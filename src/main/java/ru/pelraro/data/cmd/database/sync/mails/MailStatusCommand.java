package ru.pelraro.data.cmd.database.sync.mails;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Queues the drop of a mail's category for the server.
 */
public class MailStatusCommand extends AddSyncActionCommand<ChangeMailCategorySyncInfo> {

    public MailStatusCommand(Context context, MailboxContext mailboxContext, String mailId, boolean keepDroppedEmailsIds) {
        super(context, mailboxContext, SyncActionType.DROP_MAIL_CATEGORY,
                new ChangeMailCategorySyncInfo(mailId, MailItemTransactionCategory.NO_CATEGORIES, 0L,
                        keepDroppedEmailsIds));
    }

    @Override
    protected Object createSyncInfo() {
        return getParams();
    }
}
