/*
 * Builds a MailCategoryCommand by unpacking the fields of TransactionCategoryParams into the
 * command's arguments; each call makes a new command.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mails.MailCategoryCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

/**
 * The command takes mailId, category, flag, which differs from TransactionCategoryParams' constructor
 * order.
 */
internal class MailCategoryCommandFactory : AddActionFactory<TransactionCategoryParams> {
    /**
     * Example: TransactionCategoryParams(category, true, "m1") becomes
     * MailCategoryCommand(context, mailboxContext, "m1", category, true).
     */
    override fun create(context: Context,
                              mailboxContext: MailboxContext,
                              params: TransactionCategoryParams): MailCommand<*, *> =
            MailCategoryCommand(context, mailboxContext, params.mailId, params.category, params.flag)
}
