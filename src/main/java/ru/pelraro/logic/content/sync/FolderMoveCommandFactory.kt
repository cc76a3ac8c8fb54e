/*
 * Builds a ChangeFolderMoveCommand from a ChangeParentParam, passing the context, mailbox context
 * and params straight through unchanged; each call makes a new command.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.move.ChangeParentParam
import ru.pelraro.data.cmd.database.sync.folders.move.ChangeFolderMoveCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailCommand

internal class FolderMoveCommandFactory : AddActionFactory<ChangeParentParam> {
    override fun create(context: Context,
                              mailboxContext: MailboxContext,
                              params: ChangeParentParam): MailCommand<*, *> =
            ChangeFolderMoveCommand(context, mailboxContext, params)
}
