/*
 * Runs periodic per-account sync tasks, spacing them by a run counter kept in shared preferences.
 * Each call to syncAccounts or schedule builds a mailbox context for the profile and reads the
 * current sync intervals. It then lets every SyncTask check whether the counter is a multiple of
 * that task's own interval, and increments the counter once per call. Because the counter outlives
 * the process, the spacing carries across launches. cancelAll resets the counter to 0, which makes
 * every task due on the next run.
 */
package ru.pelraro.logic.sync

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.annotation.VisibleForTesting
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.EmailServerCommand
import ru.pelraro.data.cmd.server.ServerCommandBase
import ru.pelraro.data.cmd.server.ServerCommandEmailParams
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.AccountSyncCommand
import ru.pelraro.logic.cmd.metathreads.MetaThreadsSyncCommand
import ru.pelraro.logic.content.ContactsCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.helpers.HelpersRepository
import ru.pelraro.logic.helpers.HelpersRepositoryImpl
import ru.pelraro.utils.Locator
import kotlin.reflect.KProperty

/**
 * Запускает синхронизации для аккаунтов. Каждая синхронизация выполняется на тех запусках,
 * номер которых кратен её интервалу из конфигурации.
 * */
class SyncScheduler @JvmOverloads constructor(
    private val context: Context,
    @VisibleForTesting syncs: List<SyncTask> = emptyList()
) {
    /**
     * Guards syncAccounts so that only its first call on this instance does anything; schedule
     * does not check it.
     */
    private var syncStarted = false

    /**
     * Backed by SharedPreferences through RunCountDelegate, so every read and write goes to the
     * preferences rather than to a field.
     */
    private var runsCount : Int by RunCountDelegate(
        PreferenceManager.getDefaultSharedPreferences(context),
        RUNS_COUNT_KEY
    )

    private val requestArbiter: RequestArbiter = RequestArbiter.from(context)
    private val helpersRepository: HelpersRepository = HelpersRepositoryImpl.from(context)

    /**
     * An empty list, the default, selects the four built-in tasks; tests can pass their own.
     */
    private val syncs = if (syncs.isNotEmpty()) syncs else listOf(AccountSyncTask(), MetaThreadsSyncTask(), EmailSyncTask(), ContactSyncTask())

    fun syncAccounts(profiles: List<MailboxProfile>) {
        if (!syncStarted) {
            syncStarted = true
            // All profiles see the same counter value, since it is incremented only after the
            // loop.
            profiles.forEach { runSyncsFor(it) }
            runsCount++
        }
    }

    fun schedule(profile: MailboxProfile) {
        runSyncsFor(profile)
        runsCount++
    }

    fun cancelAll() {
        // At 0 every task fires on the next run, because 0 modulo any nonzero interval is 0.
        runsCount = 0
    }

    private fun runSyncsFor(profile: MailboxProfile) {
        val mailboxContext = BaseMailboxContext(profile)
        // Configuration is read afresh for each profile, so interval changes take effect without
        // recreating the scheduler.
        val dim = ConfigurationRepository.from(context).configuration.syncIntervals
        syncs.forEach { it.runIfDue(mailboxContext, runsCount, dim) }
    }

    private inner class AccountSyncTask : SyncTask() {
        override fun getInterval(intervals: Configuration.SyncIntervals): Int {
            return intervals.accountSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // Skipped for mailboxes lacking the feature, yet the counter still advances, so the
            // next chance comes at the next multiple of the interval.
            if (mailboxContext.isFeatureSupported(ContactsCommand.ACCOUNT_SYNC)) {
                AccountSyncCommand(context, mailboxContext).execute(requestArbiter)
            }
        }
    }

    private inner class MetaThreadsSyncTask : SyncTask() {
        override fun getInterval(intervals: Configuration.SyncIntervals): Int {
            return intervals.metaThreadsSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            if (mailboxContext.isFeatureSupported(ContactsCommand.META_THREADS)) {
                MetaThreadsSyncCommand(context, mailboxContext).execute(requestArbiter)
            }
        }
    }

    private inner class EmailSyncTask : SyncTask() {
        override fun getInterval(intervals: Configuration.SyncIntervals): Int {
            return intervals.emailSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            if (mailboxContext.isFeatureSupported(ContactsCommand.EMAIL)) {
                val command = EmailServerCommand(context, ServerCommandEmailParams(mailboxContext))
                ServerCommandBase.create(context, mailboxContext, command).execute(requestArbiter)
            }
        }
    }

    private inner class ContactSyncTask : SyncTask() {
        override fun getInterval(intervals: Configuration.SyncIntervals): Int {
            return intervals.contactSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // Unlike the other tasks, this runs without any feature check.
            helpersRepository.sync(mailboxContext)
        }
    }

    /**
     *  Синхронизация, которая выполняется, только если номер запуска кратен её интервалу
     * */
    abstract class SyncTask {
        /**
         * Example: with interval 3, runs 0, 3 and 6 sync, while runs 1, 2, 4 and 5 skip. The
         * interval must be nonzero, since Int % 0 throws ArithmeticException.
         */
        fun runIfDue(mailboxContext: MailboxContext, runsCount: Int, intervals: Configuration.SyncIntervals) {
            if (runsCount % getInterval(intervals) == 0) {
                runSync(mailboxContext)
            }
        }
        protected abstract fun getInterval(intervals: Configuration.SyncIntervals): Int
        protected abstract fun runSync(mailboxContext: MailboxContext)
    }

    private class RunCountDelegate(private val preferences: SharedPreferences, private val name: String, private val defaultValue: Int = 0) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int
                = preferences.getInt(name, defaultValue)

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the read that follows sees the new value.
            preferences.edit().putInt(name, value).apply()
        }
    }

    companion object {
        private const val RUNS_COUNT_KEY = "app_sync_run_count"

        /**
         * Looks the scheduler up through Locator instead of constructing it.
         */
        @JvmStatic
        fun from(context: Context) = Locator.from(context).locate<SyncScheduler>(SyncScheduler::class.java)
    }
}
