package ru.pelraro.logic.prefetch

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandCallback

/**
 * One asked-for prefetch of a mailbox: its command runs unless the mailbox's prefetch runs
 * already; the mailbox is free for the next one once the command is done.
 */
class MailboxPrefetch(
    private val stateContainer: StateContainer,
    private val dataManager: CommonDataManager,
    val mailboxContext: MailboxContext
) {

    fun run(command: PrefetchCommand) {
        val login = mailboxContext.profile.login
        if (stateContainer.start(login)) {
            dataManager.submit(command, CommandCallback { stateContainer.finish(login) })
        }
    }
}
