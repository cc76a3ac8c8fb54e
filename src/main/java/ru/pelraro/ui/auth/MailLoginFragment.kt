/*
 * Adapts the shared login screen for this app. Account types are matched against patterns from the
 * configuration. Code auth is requested only when the configuration enables it, and it continues
 * through the onCodeAuthAvailable callback. A mailbox sound task starts before the base sync
 * begins. On pause, the typed login is saved as return params, and an auth reset also resets the
 * Arbiter.
 */
package ru.pelraro.ui.auth

import android.content.Context
import ru.pelraro.arbiter.Arbiter
import ru.pelraro.auth.AccountUtils
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.CodeAuthHelper
import ru.pelraro.auth.LoginScreenFragment
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.navigation.restoreauth.LoginParams
import ru.pelraro.logic.navigation.restoreauth.RestoreAuthNavigator
import ru.pelraro.ui.fragments.mailbox.MailboxSoundController
import ru.pelraro.util.ProductFlavor
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.util.HashMap

@LogConfig(logTag = "MailLoginScreenFragment", logLevel = Level.D)
open class MailLoginFragment : LoginScreenFragment(), CodeAuthHelper.CodeAuthListener {

    override fun onAuthReset() {
        super.onAuthReset()
        // Uses the application context. If the fragment has no activity, the Arbiter reset is
        // skipped, but the base reset still runs.
        activity?.applicationContext?.let {
            Arbiter.from(it).reset()
        }
    }

    override fun getAccountType(login: String, checkNotPrivate: Boolean): Authenticator.Type {
        val configuration = ConfigurationRepository.from(context).configuration
        // When checkNotPrivate is true, the strict pattern is used; otherwise the looser account
        // pattern is matched.
        val regExp = if (checkNotPrivate) configuration.strictAccountTypePattern else configuration.accountTypePattern
        return Authenticator.getAccountType(login, null, regExp)
    }

    override fun onPause() {
        super.onPause()
        // If no context is attached, nothing is saved.
        context?.let {
            restoreLoginIfNeeded(it)
        }
    }

    /**
     * Saves return params only for the Mail.Ru flavor on a mail domain, and only when login is
     * non-null and non-empty. A null login saves nothing.
     */
    protected open fun restoreLoginIfNeeded(context: Context) {
        // Compares the current app with the same string that getAppName returns. The result is
        // used only as the last LoginParams flag.
        val isAolApp = AccountUtils.isCurrentApp(context, "aol.mail.login.app")
        if (ProductFlavor.isMailRu() && emailServiceType.isMailDomain) {
            if (login?.isEmpty() == false) {
                // The saved account type is always DEFAULT, whatever getAccountType would return
                // for this login.
                RestoreAuthNavigator(context)
                    .saveReturnParams(
                        LoginParams(
                        login,
                        emailServiceType,
                        Authenticator.Type.DEFAULT,
                        isAolApp
                    )
                )
            }
        }
    }

    override fun getAppName(): String {
        return "aol.mail.login.app"
    }

    override fun startMailboxSync() {
        // The sound task is started before calling super, so it is already running when the base
        // sync begins.
        MailboxSoundController.from(context).createTask()
            .start()
        super.startMailboxSync()
    }

    override fun checkCodeAuth() {
        val configuration = ConfigurationRepository.from(context).configuration
        if (configuration.isCodeAuthEnabled) {
            CodeAuthHelper(context).requestCodeAuth(login, this)
        }
    }
    override fun onCodeAuthAvailable() {
        LOG.d("onCodeAuthAvailable")
        // Being available is not enough to start code auth; isCodeAuthAllowed must also return
        // true.
        if (isCodeAuthAllowed()) {
            startCodeAuth()
        }
    }

    private var viewCache: HashMap<Any, Any>? = null

    fun clearViewCache(){
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    companion object {
        private val LOG = Log.getLog(MailLoginFragment::class.java)
    }

}
