package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mails.MailCategoryCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

/**
 * The command takes mailId, category, flag, which differs from MailCategoryParams' constructor
 * order.
 */
internal class MailCategoryCommandFactory : AddActionFactory<MailCategoryParams> {
    override fun createAction(context: Context,
                              mailboxContext: MailboxContext,
                              params: MailCategoryParams): MailCommand<*, *> =
            MailCategoryCommand(context, mailboxContext, params.mailId, params.category, params.flag)
}
