/*
 * Builds a ChangeFolderMarkCommand from a ChangeMarkParam, passing the context, mailbox context
 * and params straight through unchanged; each call makes a new command.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.mark.ChangeMarkParam
import ru.pelraro.data.cmd.database.sync.folders.mark.ChangeFolderMarkCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

internal class FolderMarkCommandFactory : AddActionFactory<ChangeMarkParam> {
    override fun create(context: Context,
                              mailboxContext: MailboxContext,
                              params: ChangeMarkParam) : MailCommand<*, *> =
            ChangeFolderMarkCommand(context, mailboxContext, params)
}
