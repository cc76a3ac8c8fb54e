/*
 * Runs mailbox prefetching on top of BasePrefetcher. Each overridden base hook forwards to a
 * public method here. Every start variant (immediate, delayed and refresh) submits a new
 * MailboxPrefetch built from the shared state container, the data manager and the given mailbox
 * context. The command handed to the base class is a PrefetchTaskImpl bound to the application,
 * this prefetcher's mailbox context and a fresh clock. isEnabled decides statically, from
 * configuration, whether prefetching applies at all.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import android.os.Handler
import android.os.Looper
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.cmd.prefetch.PrefetchTaskImpl
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.utils.TimeUtils

class MailPrefetcher
constructor(
    stateContainer: StateContainer,
    dataManager: CommonDataManager,
    mailboxContext: MailboxContext
) : BasePrefetcher(stateContainer, dataManager, mailboxContext) {

    companion object {
        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            val locator = ConfigurationRepository.from(context)
            // True only when the smart-replies config reports prefetch enabled for the current
            // prefetch config.
            return locator.configuration.run { notificationSmartReplies.isPrefetchEnabled(prefetchConfig) }
        }
    }

    override fun createCommand() = buildPrefetchCommand()

    override fun onPrefetch(mailboxContext: MailboxContext) = prefetchMailbox(mailboxContext)

    override fun onPrefetchDelayed(mailboxContext: MailboxContext, delay: Long, mode: StateContainer.Mode) =
        startPrefetchDelayed(mailboxContext, delay, mode)

    override fun onPrefetchWithMode(mailboxContext: MailboxContext, mode: StateContainer.Mode) =
        startPrefetch(mailboxContext, mode)

    override fun onRefresh(mailboxContext: MailboxContext, mode: StateContainer.Mode) =
        startRefresh(mailboxContext, mode)

    fun buildPrefetchCommand(): PrefetchCommand {
        // The application comes from the data manager rather than from a caller, so the command
        // needs no context argument.
        val context = dataManager.application
        val clock = TimeUtils.Clock()
        return PrefetchTaskImpl(context, mailboxContext, clock)
    }

    fun prefetchMailbox(mailboxContext: MailboxContext) {
        prefetch(mailboxContext)
    }

    fun startPrefetch(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        submit(MailboxPrefetch(stateContainer, dataManager, mailboxContext))
    }

    fun startPrefetchDelayed(mailboxContext: MailboxContext, requestedDelayMs: Long, mode: StateContainer.Mode) {
        // The submit runs on the main thread after requestedDelayMs. No reference to the Handler
        // or runnable is kept, so a posted prefetch cannot be removed before it fires.
        Handler(Looper.getMainLooper()).postDelayed({
            submit(MailboxPrefetch(stateContainer, dataManager, mailboxContext))
        }, requestedDelayMs)
    }

    fun startRefresh(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        submit(MailboxPrefetch(stateContainer, dataManager, mailboxContext))
    }
}
