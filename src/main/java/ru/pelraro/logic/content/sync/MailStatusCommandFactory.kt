/*
 * Builds a MailStatusCommand by unpacking DropCategoryParams into the command's arguments; each
 * call makes a new command.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mails.MailStatusCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

/**
 * The command takes mailId before flag, the reverse of DropCategoryParams' order.
 */
internal class MailStatusCommandFactory : AddActionFactory<DropCategoryParams> {
    /**
     * Example: DropCategoryParams(false, "m7") becomes MailStatusCommand(context, mailboxContext,
     * "m7", false).
     */
    override fun create(context: Context,
                              mailboxContext: MailboxContext,
                              params: DropCategoryParams): MailCommand<*, *> =
            MailStatusCommand(context, mailboxContext, params.mailId, params.flag)
}
