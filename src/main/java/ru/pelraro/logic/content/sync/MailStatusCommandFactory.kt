package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mails.MailStatusCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

/**
 * The command takes mailId before flag, the reverse of MailStatusParams' order.
 */
internal class MailStatusCommandFactory : AddActionFactory<MailStatusParams> {
    override fun createAction(context: Context,
                              mailboxContext: MailboxContext,
                              params: MailStatusParams): MailCommand<*, *> =
            MailStatusCommand(context, mailboxContext, params.mailId, params.flag)
}
