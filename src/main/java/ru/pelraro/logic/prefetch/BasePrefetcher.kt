package ru.pelraro.logic.prefetch

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager

/**
 * Loads the bodies of a mailbox's mails ahead, so that a mail opens without asking the server.
 * The data manager tells it when a check for new mail has loaded a folder's list
 * ([onCheckNew]); a subclass builds the command that does the loading ([createCommand]) and says
 * how each kind of request runs: at once ([prefetch]) or as a [MailboxPrefetch] that waits for
 * the mailbox's running prefetch ([submit]).
 */
abstract class BasePrefetcher(
    protected val stateContainer: StateContainer,
    protected val dataManager: CommonDataManager,
    protected val mailboxContext: MailboxContext
) {

    abstract fun createCommand(): PrefetchCommand

    protected abstract fun onPrefetch(mailboxContext: MailboxContext)

    protected abstract fun onPrefetchDelayed(mailboxContext: MailboxContext, delay: Long, mode: StateContainer.Mode)

    protected abstract fun onPrefetchWithMode(mailboxContext: MailboxContext, mode: StateContainer.Mode)

    protected abstract fun onRefresh(mailboxContext: MailboxContext, mode: StateContainer.Mode)

    /**
     * A check for new mail has loaded the list of the folder on screen.
     */
    fun onCheckNew() {
        onRefresh(mailboxContext, StateContainer.Mode.CHECK_NEW)
    }

    /**
     * Runs the mailbox's prefetch command now.
     */
    protected fun prefetch(mailboxContext: MailboxContext) {
        dataManager.submit(createCommand())
    }

    /**
     * Runs the mailbox's prefetch command unless its prefetch runs already.
     */
    protected fun submit(prefetch: MailboxPrefetch) {
        prefetch.run(createCommand())
    }
}
