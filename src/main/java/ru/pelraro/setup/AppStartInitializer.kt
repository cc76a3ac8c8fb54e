/*
 * Sends a one-time app-start statistic and retries on connectivity changes until the send succeeds
 * or the persisted retry count reaches MAX_START_RETRIES. setUp must run first, because it fills
 * the lateinit fields that every other method uses. A failed, cancelled or erroring send
 * increments the counter and, if attempts remain, registers a receiver that resends once the
 * network is back. The sent flag and the counter both live in default shared preferences, so after
 * a success or three failures, later launches skip the send.
 */
package ru.pelraro.setup

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.AppStartStatCommand
import ru.pelraro.mailbox.cmd.CommandExecutors
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate
import ru.pelraro.util.network_state.NetworkStateReceiver
import ru.pelraro.utils.safeutils.SafeReceiverRegistrar

class AppStartInitializer : SetUpStep {
    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var analytics: AppStartAnalyticsDelegate

    override fun setUp(app: MailApplication) {
        context = app
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        analytics = AppStartAnalyticsDelegate(context)

        if (isStatPending()) {
            analytics.onSendAttempt(AppStartAnalyticsDelegate.SendReason.INITIAL)
            sendStartStat()
        } else {
            analytics.onSendSkipped()
        }
    }

    /**
     * Example: a counter of 0 allows a send; after three failures it reaches 3 and this returns
     * false.
     */
    private fun isStatPending(): Boolean {
        val isSent = prefs.getBoolean(SEND_APP_START_STAT_KEY, false)
        val retries = prefs.getInt(SEND_APP_START_RETRIES_KEY, 0)
        return !isSent && retries < MAX_START_RETRIES
    }

    private fun incrementRetries() {
        prefs.edit().putInt(SEND_APP_START_RETRIES_KEY, prefs.getInt(SEND_APP_START_RETRIES_KEY, 0) + 1).apply()
    }

    private fun markStatSent() {
        prefs.edit().putBoolean(SEND_APP_START_STAT_KEY, true).apply()
    }

    private fun sendStartStat() {
        // The callback is observed on the main thread, so the retry and preference logic runs
        // there.
        val command = AppStartStatCommand(context)
        command.execute(RequestArbiter.from(context))
                .observe(CommandExecutors.mainThread(), AppStartCommandCallback())
    }

    private fun registerNetworkRetry() {
        // Incremented before the check, so the failure that brings the counter to
        // MAX_START_RETRIES ends retrying instead of registering another receiver.
        incrementRetries()
        if (isStatPending()) {
            SafeReceiverRegistrar.from(context)
                    .register(NetworkRetryReceiver(context), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .execute()
        } else {
            analytics.onSendError(AppStartAnalyticsDelegate.ErrorReason.RETRY_LIMIT)
        }
    }

    private inner class AppStartCommandCallback : CommandObservable.CommandCallback<CommandStatus<*>> {
        override fun onDone(status: CommandStatus<*>?) {
            // Any status other than OK, including null, counts as a failure and takes the retry
            // path.
            if (status is CommandStatus.OK) {
                markStatSent()
                analytics.onSendSuccess()
            } else {
                analytics.onSendError(AppStartAnalyticsDelegate.ErrorReason.ERROR)
                registerNetworkRetry()
            }
        }

        override fun onCancelled() {
            analytics.onSendError(AppStartAnalyticsDelegate.ErrorReason.CANCELLED)
            registerNetworkRetry()
        }

        override fun onError(exception: Exception?) {
            analytics.onSendError(AppStartAnalyticsDelegate.ErrorReason.EXCEPTION)
            registerNetworkRetry()
        }
    }

    private inner class NetworkRetryReceiver(context: Context) : NetworkStateReceiver(context) {
        override fun onNetworkStateChanged(state: NetworkStateReceiver.NetworkState) {
            // NONE is ignored, and the receiver stays registered until some other state arrives.
            if (state != NetworkStateReceiver.NetworkState.NONE) {
                // Unregistered before resending so that later connectivity broadcasts cannot start
                // a second send; a failed resend registers a fresh receiver through
                // registerNetworkRetry.
                SafeReceiverRegistrar.from(this@AppStartInitializer.context)
                        .unregister(this)
                        .execute()
                analytics.onSendAttempt(AppStartAnalyticsDelegate.SendReason.RETRY)
                sendStartStat()
            }
        }
    }

    companion object {
        private const val SEND_APP_START_STAT_KEY = "send_app_start_stat"
        private const val SEND_APP_START_RETRIES_KEY = "send_app_start_start_retries"
        private const val MAX_START_RETRIES = 3
    }

}
