/*
 * A login screen that extends the two-step auth fragment and swaps in its own step objects for the
 * password, password-without-restore, password-with-SMS and login stages. Each step's show()
 * adjusts the restore link, SMS view and service logos, and the theme decides whether the logos
 * take part. In onCreateView it wires the restore link, a logos click that logs analytics, and an
 * add-account control whose form depends on whether a hyperlink string resource is empty. The
 * login step attaches one text watcher that logs the first edit and, for themes locked while
 * empty, recolours the login button. Messages about other-domain login go through a handler that
 * fills the login field and tags its arguments.
 */
package ru.pelraro.ui.auth.twostep

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import aol.mail.login.app.R
import java.util.LinkedHashMap
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.Message
import ru.pelraro.ui.auth.TwoStepAuthFragment
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.ui.auth.TwoStepAuthPresenter.View.Step
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.uikit.view.Fonts
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "UniversalLoginScreenFragment", logLevel = Level.D)
class UniversalLoginScreenFragment : TwoStepAuthFragment() {
    private var restoreInnerPassword: View? = null
    /**
     * lateinit and assigned only in onCreateView, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addAccountButton: FontTextView
    private var emailServicesLogos: View? = null
    /**
     * Set true on the first login text change so the edit-started event is logged once; nothing
     * here sets it back to false.
     */
    private var loginChanged = false
    /**
     * Every password step's show() calls this, so the logos (for the two logo themes) and the
     * restore view are gone on any password stage.
     */
    private val restorePasswordCallback = object : RestorePasswordCallback {
        override fun hideRestorePassword() {
            setLogosVisibility(View.GONE)
            restorePassword.visibility = View.GONE
        }
    }
    /**
     * Emptied by clearViewCache from onDestroyView; while it is null the safe call skips the
     * clear.
     */
    private var viewCache: MutableMap<Any?, Any?>? = null

    /**
     * The presenter gets the application context rather than the activity; the two casts throw
     * ClassCastException unless this fragment implements both presenter interfaces.
     */
    override fun createPresenter(): TwoStepAuthPresenter {
        return UniversalAuthPresenter(
            requireContext().applicationContext,
            this as TwoStepAuthPresenter.AuthCallback,
            this as TwoStepAuthPresenter.ThemeListener
        )
    }

    /**
     * put replaces any entry already under the same Step, so these inner steps override whatever
     * the base registered for these keys.
     */
    override fun initScreens() {
        screens.apply {
            put(Step.PASSWORD, PasswordStep())
            put(Step.PASSWORD_WITHOUT_RESTORE, PasswordWithoutRestoreStep())
            put(Step.PASSWORD_WITH_SMS, PasswordWithSmsStep())
            put(Step.LOGIN, LoginStep())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned in onCreate, before the view exists, so the restore views this step toggles are
        // in place when the base fragment first uses the callback.
        callback = RestorePasswordStep()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Clears focus so the login field does not take it on creation; showKeyboard and
        // requestInputFocus then decide by isKeyboardOpen.
        loginView.clearFocus()

        restoreInnerPassword = view?.findViewById(R.id.restore_inner_password)
        // view!! throws if the base returned null, and after it the compiler smart-casts view, so
        // later lookups need no safe call.
        addAccountButton = view!!.findViewById(R.id.add_account_container)

        restoreInnerPassword?.setOnClickListener(restoreClickListener)

        emailServicesLogos = view.findViewById(R.id.email_services_logos_imageview)
        emailServicesLogos?.setOnClickListener {
            logImageClickedFor(context)
        }

        // Must run after addAccountButton is assigned above.
        setupAddAccountButton()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun createMessageHandler(): Message.Handler? = OtherDomainLoginHandler()

    /**
     * A non-null login is shown as the message text itself; null falls back to the network error
     * string.
     */
    override fun showError(login: String?, maxDigits: Int) {
        super.showError(login, maxDigits)
        if (login != null) {
            showMessage(login)
        } else {
            showMessage(resources.getString(R.string.network_error))
        }
    }

    override fun hideProgress() {
        // Hiding progress ends the host activity.
        activity?.finish()
    }

    fun getRestorePasswordCallback(): RestorePasswordCallback {
        return restorePasswordCallback
    }

    fun clearViewCache() {
        this.viewCache?.clear()
    }

    private fun setupAddAccountButton() {
        when (val addAccount = buildAddAccountLink()) {
            is PasswordText -> {
                // Clears any click listener so taps reach the ClickableSpan through
                // LinkMovementMethod; the size is read in pixels, hence COMPLEX_UNIT_PX.
                addAccountButton.setOnClickListener(null)
                addAccountButton.movementMethod = LinkMovementMethod.getInstance()

                addAccountButton.setText(addAccount.getText(), TextView.BufferType.SPANNABLE)
                addAccountButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.universal_auth_hyperlink_textsize).toFloat()
                )
                addAccountButton.setAllCaps(false)
                addAccountButton.setBackgroundColor(Color.TRANSPARENT)
                addAccountButton.setCustomTypeface(FontTextView.createTypeface(Fonts.ROBOTO_REGULAR_TTF))
            }
            is LoginText -> {
                // Plain-button form: the whole control starts the SMS click handling.
                addAccountButton.setOnClickListener(smsClickListener)
                TextViewCompat.setTextAppearance(addAccountButton, R.style.BorderlessButtonStyle)
                addAccountButton.isClickable = true
                addAccountButton.text = addAccount.getText()
                addAccountButton.setAllCaps(true)
                addAccountButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.enter_with_sms_text_color))

                // Resolves the theme's selectableItemBackground to a drawable id, defaulting to 0
                // if unresolved; the TypedArray must be recycled once read.
                val outValue = intArrayOf(ru.pelraro.libverify.R.attr.selectableItemBackground)
                val typedArray = requireActivity().obtainStyledAttributes(outValue)
                val backgroundResource = typedArray.getResourceId(0, 0)
                typedArray.recycle()
                addAccountButton.setBackgroundResource(backgroundResource)

                addAccountButton.setCustomTypeface(FontTextView.createTypeface(Fonts.FONT_ROBOTO_MEDIUM))
            }
        }
    }

    /**
     * An empty hyperlink string yields a LoginText button; otherwise with linkText "A" and
     * hyperlink "B" the result is the spannable "A B", with "A" in the primary text colour and "B"
     * coloured and clickable.
     */
    private fun buildAddAccountLink(): AuthTextHolder {

        val text = getString(R.string.universal_add_account)
        val linkText = getString(R.string.universal_hyperlink_text)
        val hyperlink = getString(R.string.universal_hyperlink_button_text)

        if (TextUtils.isEmpty(hyperlink)) {
            return LoginText(text)
        }

        val hyperlinkSpannable = SpannableString(hyperlink)
        val hyperlinkText = SpannableString(linkText)

        val linkTextColor = ContextCompat.getColor(requireContext(), R.color.enter_with_sms_text_color)
        // The span covers the whole string; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // out of it.
        hyperlinkSpannable.setSpan(ForegroundColorSpan(linkTextColor), 0, hyperlinkSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val hyperlinkTextColor = ContextCompat.getColor(requireContext(), R.color.login_text_primary)
        hyperlinkText.setSpan(ForegroundColorSpan(hyperlinkTextColor), 0, hyperlinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Clicking the hyperlink part calls the presenter's back handling.
        hyperlinkSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                presenter.onBackPressed()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Overrides without calling super, so ClickableSpan's default link colour and
                // underline are not applied and the ForegroundColorSpan colour shows.
                ds.isUnderlineText = false
            }
        }, 0, hyperlink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // concat keeps the spans of both parts and joins them with one space.
        val link = TextUtils.concat(hyperlinkText, " ", hyperlinkSpannable)

        return PasswordText(link)
    }

    @Analytics
    private fun logImageClickedFor(context: Context?) {
        val data = LinkedHashMap<String, String>()
        // Logs only when the context is not an AnalyticsContext; a null context also passes this
        // check. The event carries an empty data map.
        if (context !is AnalyticsContext) {
            AnalyticsTracker.from(context)
                .apply {
                    logEvent("Login_Image_Clicked_Event", data)
                }
        }
    }

    @Analytics
    private fun logEditStartedFor(context: Context?) {
        val data = LinkedHashMap<String, String>()
        // Same guard as the image-click event.
        if (context !is AnalyticsContext) {
            AnalyticsTracker.from(context)
                .logEvent("Login_Edit_Started_Event", data)
        }
    }


    override fun showKeyboard() {
        // Keyboard opens only when the theme's auth configuration asks for it.
        if (theme.authConfiguration.isKeyboardOpen) {
            super.showKeyboard()
        }
    }

    interface RestorePasswordCallback {
        fun hideRestorePassword()
    }

    inner class PasswordStep : TwoStepAuthFragment.PasswordStep() {

        /**
         * Only the full password step shows the inner restore link.
         */
        override fun show() {
            super.show()
            restorePasswordCallback.hideRestorePassword()
            restoreInnerPassword?.visibility = View.VISIBLE
        }
    }

    inner class PasswordWithoutRestoreStep : TwoStepAuthFragment.PasswordWithoutRestoreStep() {
        override fun show() {
            super.show()
            restorePasswordCallback.hideRestorePassword()
            restoreInnerPassword?.visibility = View.GONE
            // Hides both the inner restore link and the SMS view.
            smsView?.visibility = View.GONE
        }

    }

    inner class PasswordWithSmsStep : TwoStepAuthFragment.PasswordWithSmsStep() {
        override fun show() {
            super.show()
            restorePasswordCallback.hideRestorePassword()
            restoreInnerPassword?.visibility = View.GONE
            // Same as the no-restore step but with the SMS view shown.
            smsView?.visibility = View.VISIBLE
        }
    }

    inner class LoginStep : TwoStepAuthFragment.LoginStep() {
        override fun show() {
            super.show()
            addLoginTextWatcher()
            setLogosVisibility(View.VISIBLE)
            // Sets the button colours from the current text right away, since the watcher reacts
            // only to later changes.
            if (theme.authConfiguration.isLockedWhileEmpty) {
                updateLoginButton(loginView.text)
            }
        }

        override fun requestInputFocus() {
            if (theme.authConfiguration.isKeyboardOpen) {
                super.requestInputFocus()
            }
        }

        /**
         * Kept so each show() can remove the previous watcher first; otherwise every re-show would
         * add one more and events would fire several times.
         */
        private var loginTextWatcher: TextWatcher? = null

        private fun addLoginTextWatcher() {
            loginTextWatcher?.let { loginView.removeTextChangedListener(it) }
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Logs the edit-start event only on the first change, because loginChanged is
                    // fragment-wide.
                    if (!loginChanged) {
                        logEditStartedFor(context)
                        loginChanged = true
                    }
                    if (theme.authConfiguration.isLockedWhileEmpty) {
                        updateLoginButton(text)
                    }
                }
            }
            loginTextWatcher = watcher
            loginView.addTextChangedListener(watcher)
        }
    }

    /**
     * Changes only colours, not the enabled state: null, "" and "  " all give the disabled
     * colours, and "a" gives the contrast colour with white text.
     */
    private fun updateLoginButton(text: CharSequence?) {
        if (text.isNullOrBlank()) {
            loginButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.disabled_log_in_button_state))
            loginButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabled_log_in_button_text))
        } else {
            loginButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.contrast_primary))
            loginButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    inner class RestorePasswordStep : TwoStepAuthFragment.RestorePasswordStep() {
        override fun hideRestoreViews() {
            restorePassword.visibility = View.GONE
            // The logos follow the restore views only in the UNIVERSAL_PLAIN_BOTTOM theme.
            if (theme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
                emailServicesLogos?.visibility = View.GONE
            }
        }

        override fun showRestoreViews() {
            restorePassword.visibility = View.VISIBLE
            if (theme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
                emailServicesLogos?.visibility = View.VISIBLE
            }
        }
    }

    private fun setLogosVisibility(visibility: Int) {
        // Only these two themes show the logos; other themes leave them unchanged.
        if (theme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_EXTRA_HEADER ||
            theme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
            emailServicesLogos?.visibility = visibility
        }
    }

    inner class OtherDomainLoginHandler : TwoStepAuthFragment.OtherDomainLoginHandler() {
        override fun fillLogin(message: Message?) {
            // Any null in the message, bundle or "authAccount" value skips the fill; when the
            // value is present, the cursor goes to the end of the filled text.
            val email = message?.bundle?.getString("authAccount")
            email?.let { it ->
                loginView.setText(it)
                loginView.setSelection(it.length)
            }
        }

        override fun createArguments(message: Message): Bundle {
            val superEmailService = super.createArguments(message)
            // Adds the service type key to the base arguments and returns the same bundle.
            superEmailService.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN")
            return superEmailService
        }

        override fun onMessage(message: Message?) {
            // Messages are dropped unless the fragment is added and has a fragment manager.
            if (isAdded && fragmentManager != null) {
                processMessage(message)
            }
        }
    }

}
