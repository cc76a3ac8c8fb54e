package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mails.MailIdFlagCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

/**
 * The command takes mailId before id, the reverse of their order in MetaThreadParams.
 */
internal class MailIdFlagCommandFactory : AddActionFactory<MetaThreadParams> {
    override fun create(context: Context,
                              mailboxContext: MailboxContext,
                              params: MetaThreadParams): MailCommand<*, *> =
            MailIdFlagCommand(context, mailboxContext, params.mailId, params.id, params.flag)
}
