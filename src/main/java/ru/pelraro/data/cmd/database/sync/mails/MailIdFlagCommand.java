/*
 * Queues a CHANGE_MAIL_META_THREAD sync action for one mail, carrying the given sync date and a
 * null category. It overrides no local database step, so it adds only the sync action queued by
 * the base class.
 */
package ru.pelraro.data.cmd.database.sync.mails;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.base.AddSyncActionCommand;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Queues the change of a mail's meta thread, as of a sync date, for the server.
 */
public class MailIdFlagCommand extends AddSyncActionCommand<ChangeMailCategorySyncInfo> {

    public MailIdFlagCommand(Context context, MailboxContext mailboxContext, String mailId, long syncDate,
            boolean keepChangedEmailsIds) {
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_META_THREAD,
                new ChangeMailCategorySyncInfo(mailId, null, syncDate, keepChangedEmailsIds));
    }

    @Override
    protected Object createSyncInfo() {
        // The sync info is the params object itself, so the sync date given to the constructor is
        // the one queued.
        return getParams();
    }
}
