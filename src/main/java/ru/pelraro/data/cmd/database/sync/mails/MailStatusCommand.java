/*
 * Reuses MailCategoryCommand with DROP_MAIL_CATEGORY and NO_CATEGORIES. Its inherited applyLocally
 * therefore writes NO_CATEGORIES into the mail's transaction_category column, and the queued info
 * carries that value with a zero sync date.
 */
package ru.pelraro.data.cmd.database.sync.mails;

import android.content.Context;

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Drops a mail's transaction category and queues the drop for the server.
 */
public class MailStatusCommand extends MailCategoryCommand {

    public MailStatusCommand(Context context, MailboxContext mailboxContext, String mailId, boolean keepDroppedEmailsIds) {
        super(context, mailboxContext, SyncActionType.DROP_MAIL_CATEGORY,
                new ChangeMailCategorySyncInfo(mailId, MailItemTransactionCategory.NO_CATEGORIES, 0L,
                        keepDroppedEmailsIds));
    }
}
