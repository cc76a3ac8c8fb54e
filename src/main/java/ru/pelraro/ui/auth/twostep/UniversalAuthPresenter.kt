/*
 * Adapts the two-step auth presenter to universal auth driven by the configuration. The theme and
 * its flags are read from the configuration's auth variant on every request. Submitting a login
 * goes straight to mStepAfterLogin. Each login edit first reports whether the login is empty, then
 * decides whether to pass the text on.
 */
package ru.pelraro.ui.auth.twostep

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.auth.TwoStepAuthPresenter.AuthCallback
import ru.pelraro.ui.auth.TwoStepAuthPresenter.ThemeListener
import ru.pelraro.ui.auth.TwoStepAuthPresenter.View.Step
import ru.pelraro.ui.auth.TwoStepAuthPresenter.View.Theme
import ru.pelraro.ui.auth.TwoStepAuthPresenterImpl

class UniversalAuthPresenter(
    appContext: Context,
    loginFlowInitiator: AuthCallback,
    themeListener: ThemeListener
) : TwoStepAuthPresenterImpl(appContext, loginFlowInitiator, themeListener) {
    override fun getAuthTheme(): Theme {
        val twoStepAuth = ConfigurationRepository.from(mAppContext).configuration.twoStepAuth
        // The variant's design picks the Theme, and apply overwrites that Theme's
        // authConfiguration with the variant's two flags on every call.
        return mapDesignToTheme(twoStepAuth.authVariant.universalAuthDesign).apply {
            authConfiguration = AuthConfiguration(
                isKeyboardOpen = twoStepAuth.authVariant.isKeyboardOpen,
                isLockedWhileEmpty = twoStepAuth.authVariant.isLockedWhileEmpty
            )
        }
    }

    override fun onLoginSubmitted(login: String) {
        // The submitted login is ignored here; the step shown is always mStepAfterLogin.
        showStep(mStepAfterLogin)
    }

    override fun showPasswordWithSms() {
        showStep(Step.PASSWORD_WITH_SMS)
    }

    override fun onLoginChanged(login: String?) {
        val isEmptyLogin = login.isNullOrEmpty()
        setLoginEmpty(isEmptyLogin)
        // The configuration is read again on every edit. With locking on, an empty or null login
        // is not passed on. With locking off, or for any non-empty login such as "a", updateLogin
        // runs.
        if(!getAuthTheme().authConfiguration.isLockedWhileEmpty || !isEmptyLogin){
            updateLogin(login)
        }
    }

    /**
     * Every design value has its own branch, so a new design value will not compile until it is
     * mapped here.
     */
    private fun mapDesignToTheme(design: Configuration.UniversalAuthVariant.UniversalAuthDesign): Theme =
        when (design) {
            Configuration.UniversalAuthVariant.UniversalAuthDesign.WINDOW ->
                Theme.UNIVERSAL_WINDOW
            Configuration.UniversalAuthVariant.UniversalAuthDesign.WINDOW_ROUND_ICONS ->
                Theme.UNIVERSAL_WINDOW_ROUND_ICONS
            Configuration.UniversalAuthVariant.UniversalAuthDesign.PLAIN_TOP ->
                Theme.UNIVERSAL_PLAIN_TOP
            Configuration.UniversalAuthVariant.UniversalAuthDesign.PLAIN_BOTTOM ->
                Theme.UNIVERSAL_PLAIN_BOTTOM
            Configuration.UniversalAuthVariant.UniversalAuthDesign.PLAIN_EXTRA_HEADER ->
                Theme.UNIVERSAL_PLAIN_EXTRA_HEADER
            Configuration.UniversalAuthVariant.UniversalAuthDesign.PLAIN_ROUND_ICONS ->
                Theme.UNIVERSAL_PLAIN_ROUND_ICONS
        }
}
