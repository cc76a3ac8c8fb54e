/*
 * Runs the email login screen: a service chooser and the login fragments share one container, and
 * each login fragment replaces the chooser and is pushed onto the back stack. handleLoginIntent
 * reads the intent extras to pick the first screen. openLoginFragment copies some of those extras
 * into the new fragment's arguments and then blanks them in the intent. Messages from fragments go
 * through ServiceMessageHandler to methods that open web, OAuth, registration, recovery or
 * mail-code screens. Activity results either finish the activity, schedule a reset to the chooser
 * for onResume, or are forwarded to the suggest fragment or the current fragment.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.request.MailServerParameters;
import ru.pelraro.auth.webview.MailCodeAuthFragment;
import ru.pelraro.auth.webview.OAuthWebViewFragment;
import ru.pelraro.auth.webview.WebAuthFragment;
import ru.pelraro.auth.webview.WebLoginFragment;
import ru.pelraro.auth.webview.WebLoginResult;
import ru.pelraro.auth.webview.WebRecoveryFragment;
import ru.pelraro.auth.webview.WebRegistrationFragment;
import ru.pelraro.registration.ui.DoregistrationFragment;
import ru.pelraro.resources.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "EmailServiceChooserActivity")
public abstract class LoginActivity extends BaseAuthActivity implements LoginSuggestFragment.Host, LoginSuggestFragment.Listener, LoginHost, AuthScreen,
    AuthPage.Host {
    private static final Log logger = Log.getLog(LoginActivity.class);
    /**
     * Set by onActivityResult for request code 192 with result code 2, and cleared by onResume,
     * which then pops the whole back stack and shows the chooser again.
     */
    private boolean serviceChooserReloadPending;
    /**
     * Service type most recently passed to openLoginFragment. onAuthSucceeded adds it to the
     * result bundle, so it stays null if no login fragment was opened.
     */
    private String emailServiceType;
    /**
     * False only while popAllBackStack is running; isBackStackHandlingEnabled reports it to the
     * rest of the login code.
     */
    private boolean backStackHandlingEnabled = true;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initActionBar();
        // The registration request is checked before the saved state, so it runs even when the
        // activity is recreated. Only the chooser is shown and the login extras are not processed.
        // A plain first start handles the intent instead; on recreation the fragment manager
        // restores the fragments.
        if (isMoveToRegistrationRequested()) {
            showServiceChooser();
            onLoginInitialized();
        } else if (savedInstanceState == null) {
            startFromIntent();
        }
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        // Login_View is tracked here, with an empty parameter map, only when this activity is not
        // itself an AnalyticsContext; onNewIntent repeats the same check.
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsTracker.from(this).trackEvent("Login_View", parameters);
        }
    }

    private boolean isMoveToRegistrationRequested() {
        return getIntent().getBooleanExtra("move_to_reg_params", false);
    }

    protected void startFromIntent() {
        showServiceChooser();
        handleLoginIntent(getIntent());
    }

    /**
     * Returns false and adds nothing, neither the chooser nor the suggest fragment, when
     * skip_service_chooser is true. Otherwise the suggest fragment goes into its own container
     * after the chooser is committed.
     */
    public boolean showServiceChooser() {
        boolean proceedToServiceSelection = !getIntent().getBooleanExtra("skip_service_chooser", false);
        if (proceedToServiceSelection) {
            showServiceChooserFragment();
            addLoginSuggestFragment(R.id.login_suggest_container);
        }
        return proceedToServiceSelection;
    }

    @Override
    public void handleLoginIntent(Intent intent) {
        // Storing the intent first matters: openLoginFragment and clearPendingIntentExtras read
        // extras through getIntent, so they must see this intent's values.
        setIntent(intent);
        String emailServiceType = intent.getStringExtra("EMAIL_SERVICE_TYPE");
        String accountType = intent.getStringExtra("mailru_accountType");
        String login = intent.getStringExtra("add_account_login");
        boolean registerNewMycomAccount = intent.getBooleanExtra("REGISTER_NEW_MYCOM_ACCOUNT", false);
        boolean skipServiceChooser = intent.getBooleanExtra("skip_service_chooser", false);

        // The MyCom check runs first. Example: accountType is the Yahoo OAuth name, login is "a"
        // and no service type is given; the second branch is taken and startWebView runs. With a
        // service type, a non-empty login and no OAuth type, the last branch opens that service's
        // fragment without animation.
        if (isMyComServiceSelected(emailServiceType, registerNewMycomAccount)) {
            loginMyCom();
        } else if (isOAuthAccountType(accountType) || TextUtils.isEmpty(emailServiceType)
            || (TextUtils.isEmpty(login) && !skipServiceChooser)) {
            // An OAuth type with no login, while the chooser is not skipped, fails this test. It
            // then opens the LOGIN_TO_OTHER_DOMAIN fragment, because accountType is non-empty.
            if (isOAuthAccountType(accountType) && (!TextUtils.isEmpty(login) || skipServiceChooser)) {
                startWebView(accountType, login);
            } else if (!TextUtils.isEmpty(accountType)) {
                openServiceFragment("LOGIN_TO_OTHER_DOMAIN", false);
            } else {
                // No type and no login: the chooser stays on screen and only the stale extras are
                // blanked.
                clearPendingIntentExtras();
            }
        } else {
            openServiceFragment(emailServiceType, false);
        }
    }

    private boolean isOAuthAccountType(String accountType) {
        // Compares the enum names as strings, so a null or empty accountType gives false.
        return Authenticator.Type.OUTLOOK_OAUTH.toString().equals(accountType)
            || Authenticator.Type.YAHOO_OAUTH.toString().equals(accountType)
            || Authenticator.Type.YANDEX_OAUTH.toString().equals(accountType);
    }

    private boolean isMyComServiceSelected(String emailServiceType, boolean registerNewMycomAccount) {
        // The registration flag alone is enough to send the user to MyCom, whatever the service
        // type is.
        return "LOGIN_TO_MYCOM_DOMAIN".equals(emailServiceType) || registerNewMycomAccount;
    }

    @Analytics
    @Override
    protected void onNewIntent(Intent intent) {
        // Android does not change getIntent here and this method does not call handleLoginIntent,
        // so the new intent's extras are not applied by this code.
        super.onNewIntent(intent);
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsTracker.from(this).trackEvent("Login_View", parameters);
        }
    }

    boolean hasGoogleAccount() {
        // Any account of type "com.google" on the device counts; a null array is treated as none.
        Account[] accounts = Authenticator.getAccountManager(getApplicationContext()).getAccountsByType("com.google");
        return accounts != null && accounts.length > 0;
    }

    /**
     * Subclasses can override this to change the Google branch of loginGoogle.
     */
    protected boolean canUseGoogleAccounts() {
        return hasGoogleAccount();
    }

    public void loginWithService(EmailServiceResources.MailServiceResources mailServiceResources) {
        // The domain checks come before the enum switch, so Microsoft, Yahoo and Yandex matches
        // win over the MYCOM and GOOGLE cases.
        if (mailServiceResources.isMicrosoftDomain(this)) {
            loginMicrosoft(mailServiceResources);
        } else if (mailServiceResources.isYahooDomain()) {
            loginYahoo();
        } else if (mailServiceResources.isYandexDomain()) {
            loginYandex();
        } else {
            switch (mailServiceResources) {
            case MYCOM:
                loginMyCom();
                break;
            case GOOGLE:
                loginGoogle();
                break;
            default:
                // Every other service gets the generic fragment from the subclass, opened with
                // animation.
                openServiceFragment(mailServiceResources.getService(), true);
                break;
            }
        }
    }

    protected void loginMicrosoft(EmailServiceResources.MailServiceResources mailServiceResources) {
        logger.d("loginMicrosoft()");
        openLoginFragment(createMicrosoftFragment(), mailServiceResources.getService(), true);
    }

    protected void loginYahoo() {
        logger.d("loginYahoo()");
        startAuthenticate(null, null, Authenticator.Type.YAHOO_OAUTH);
    }

    protected void loginYandex() {
        logger.d("loginYandex()");
        startAuthenticate(null, null, Authenticator.Type.YANDEX_OAUTH);
    }

    protected void loginMyCom() {
        openLoginFragment(createMyComFragment(), "LOGIN_TO_MYCOM_DOMAIN", true);
    }

    protected void openServiceFragment(String serviceName, boolean withAnimation) {
        openLoginFragment(createServiceFragment(serviceName), serviceName, withAnimation);
    }

    protected void startGoogleDomainLogin() {
        openLoginFragment(createGoogleFragment(), "LOGIN_TO_GOOGLE_DOMAIN", true);
    }

    private void openLoginFragment(Fragment loginFragment, String emailServiceType, boolean withAnimation) {
        // Recorded before the fragment is shown so that onAuthSucceeded can report which service
        // was used.
        this.emailServiceType = emailServiceType;
        Bundle arguments = new Bundle();
        arguments.putString("EMAIL_SERVICE_TYPE", emailServiceType);
        // The extras are copied before clearPendingIntentExtras blanks them; in the other order
        // the fragment would get empty values. proxy_auth_restore_params is copied but is not
        // blanked.
        AccountUtils.copyString(arguments, getIntent().getExtras(), "mailru_accountType");
        AccountUtils.copyString(arguments, getIntent().getExtras(), "add_account_login");
        AccountUtils.copyBoolean(arguments, getIntent().getExtras(), "is_login_existing_account");
        AccountUtils.copyParcelable(arguments, getIntent().getExtras(), "proxy_auth_restore_params");
        loginFragment.setArguments(arguments);
        clearPendingIntentExtras();
        showFragmentAnimated(loginFragment, withAnimation);
    }

    private void clearPendingIntentExtras() {
        // Writes empty values instead of removing the keys. getStringExtra then returns "", which
        // TextUtils.isEmpty treats like a missing value.
        getIntent().putExtra("mailru_accountType", "");
        getIntent().putExtra("add_account_login", "");
        getIntent().putExtra("is_login_existing_account", false);
    }

    protected Fragment createWebLoginFragment() {
        return new WebLoginFragment();
    }

    private void showMailCodeAuth(Bundle data) {
        showFragmentWithArguments(new MailCodeAuthFragment(), data);
    }

    public void showFragmentWithArguments(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    public void showFragment(Fragment fragment) {
        showFragmentAnimated(fragment, true);
    }

    public void showFragmentAnimated(Fragment fragment, boolean withAnimation) {
        replaceLoginFragment(fragment, withAnimation, true);
    }

    public void replaceLoginFragment(Fragment fragment, boolean withAnimation, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.login_enter, R.anim.login_exit, R.anim.login_pop_enter, R.anim.login_pop_exit);
        } else {
            // Without animation only the enter and exit animations are zero; popping the fragment
            // still plays the pop animations.
            transaction.setCustomAnimations(0, 0, R.anim.login_pop_enter, R.anim.login_pop_exit);
        }
        // Uses the same container as the chooser, so the chooser is replaced and comes back when
        // this entry is popped.
        transaction.replace(R.id.login_fragment_container, fragment, "login_fragment_tag");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows the commit after the state is saved without throwing; the change can then be lost
        // if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isBackStackHandlingEnabled() {
        return backStackHandlingEnabled;
    }

    public void loginGoogle() {
        logger.d("loginGoogle()");
        // With a Google account on the device the Google-domain fragment opens; with none, the
        // OAuth authenticate flow starts instead.
        if (canUseGoogleAccounts()) {
            startGoogleDomainLogin();
        } else {
            startAuthenticate(null, null, Authenticator.Type.OAUTH);
        }
    }

    static Intent buildLoginIntent(String emailService, String packageName) {
        Intent intent = new Intent();
        intent.setPackage(packageName);
        // The null check lets a null service fall through to the generic LOGIN action. The intent
        // is limited to the given package.
        if (emailService != null && emailService.equals("LOGIN_TO_MYCOM_DOMAIN")) {
            intent.setAction("com.my.auth.LOGIN_SMS");
        } else {
            intent.setAction("ru.pelraro.auth.LOGIN");
        }
        return intent;
    }

    @Override
    protected void onToolbarBackClicked() {
        hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back closes the activity when nothing lies beneath the current screen: only the chooser
        // is showing, or the first login fragment is showing and the chooser was skipped.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Example: one back-stack entry with the chooser present pops back to the chooser; one
        // entry with no chooser, or zero entries, finishes the activity.
        if (backStackCount > 1 || (backStackCount > 0 && getServiceChooserFragment() != null)) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected BaseToolbarActivity.BackPressedCallback findBackPressedCallback() {
        Fragment login = findLoginFragment();
        // Back presses go to the login fragment only if it implements the callback; otherwise null
        // is returned.
        return login instanceof BaseToolbarActivity.BackPressedCallback ? (BaseToolbarActivity.BackPressedCallback) login : null;
    }

    @Override
    public String getAccountType() {
        return getAuthDelegate().getAccountType();
    }

    public Fragment findLoginFragment() {
        return getSupportFragmentManager().findFragmentByTag("login_fragment_tag");
    }

    public Fragment getServiceChooserFragment() {
        return getSupportFragmentManager().findFragmentByTag("service_chooser_fragment_tag");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success check runs first, so a matching code finishes with RESULT_OK before either
        // of the other branches is tried.
        if (isAuthResultOk(requestCode, resultCode)) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 192 && resultCode == 2) {
            serviceChooserReloadPending = true;
        } else {
            dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment target;
        // The suggest fragment owns its own request codes. Any other result goes to
        // getCurrentFragment, and is dropped if no fragment is found.
        if (LoginSuggestFragment.isOwnRequestCode(requestCode)) {
            target = getLoginSuggestFragment();
        } else {
            target = getCurrentFragment();
        }
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceChooserReloadPending) {
            // Cleared before the reset so the reset runs at most once for each result that set the
            // flag.
            serviceChooserReloadPending = false;
            resetToServiceChooser();
        }
    }

    private void resetToServiceChooser() {
        popAllBackStack();
        showServiceChooserFragment();
    }

    private void showServiceChooserFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment serviceChooser = getServiceChooserFragment();
        if (serviceChooser == null) {
            // An existing tagged chooser is reused, so its state survives a reset.
            serviceChooser = createServiceChooserFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.login_fragment_container, serviceChooser, "service_chooser_fragment_tag");
        // Not added to the back stack. Because the commit runs synchronously,
        // getServiceChooserFragment finds the chooser right away, as addLoginSuggestFragment and
        // getCurrentFragment expect.
        transaction.commitNowAllowingStateLoss();
    }

    // Back-stack handling is reported as disabled while the whole stack is being popped.
    private void popAllBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        backStackHandlingEnabled = false;
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        backStackHandlingEnabled = true;
    }

    @Override
    public void switchToAccount(String accountName) {
        logger.d("switchToAccount " + accountName);
        super.switchToAccount(accountName);
    }

    @Override
    public void onMessageHandle(Message message) {
        super.onMessageHandle(message);
        // The activity's visitor handles the message first; after that the current fragment also
        // gets it if it implements MessageHandler.
        message.accept(new ServiceMessageHandler());
        Fragment source = getCurrentFragment();
        if (source instanceof MessageHandler) {
            ((MessageHandler) source).onMessageHandle(message);
        }
    }

    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With entries on the back stack the login fragment is preferred. With none, only the
        // chooser can be current, and the result is null when the chooser was skipped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment loginFragment = findLoginFragment();
            return loginFragment != null ? loginFragment : getServiceChooserFragment();
        } else {
            return getServiceChooserFragment();
        }
    }

    @Override
    protected void onAuthSucceeded(Bundle result) {
        // Put into the bundle before super is called, so the base class's result handling receives
        // the service type.
        result.putString("EMAIL_SERVICE_TYPE", this.emailServiceType);
        super.onAuthSucceeded(result);
    }

    protected void startAuthWithBundle(Bundle loginParams) {
        // use_native defaults to true when the key is missing, so only an explicit false uses the
        // AppAuth delegate.
        if (loginParams.getBoolean("use_native", true)) {
            showFragmentWithArguments(new OAuthWebViewFragment(), loginParams);
        } else {
            loginWithAppAuth(loginParams);
        }
    }

    private void loginWithAppAuth(Bundle loginParams) {
        createAppAuthDelegate(loginParams).login(this);
    }

    protected void openWebAuthFragment(Bundle microsoftBundle) {
        showFragmentWithArguments(new WebAuthFragment(), microsoftBundle);
    }

    protected void openWebRegistrationFragment(Bundle registrationBundle) {
        showFragmentWithArguments(new WebRegistrationFragment(), registrationBundle);
    }

    protected void openWebRecoveryFragment(Bundle recoveryBundle) {
        showFragmentWithArguments(new WebRecoveryFragment(), recoveryBundle);
    }

    @Override
    public void onLoginSuggestShown() {
    }

    private String getLoginSuggestTag() {
        return getString(R.string.login_suggest_fragment_tag);
    }

    private LoginSuggestFragment getLoginSuggestFragment() {
        return (LoginSuggestFragment) getSupportFragmentManager().findFragmentByTag(getLoginSuggestTag());
    }

    protected void runSuggestCheck() {
        new LoginSuggestController(getLoginSuggestFragment(), getAccountSource()).refresh();
    }

    protected DoregistrationFragment createDoregistrationFragment() {
        return new DoregistrationFragment();
    }

    protected void addLoginSuggestFragment(@IdRes int containerId) {
        // Added at most once, found by its string-resource tag, and only when the controller
        // reports a suggestion. executePendingTransactions makes it visible to
        // getLoginSuggestFragment right away.
        if (getLoginSuggestFragment() == null) {
            LoginSuggestFragment suggestFragment = createLoginSuggestFragment();
            if (new LoginSuggestController(suggestFragment, getAccountSource()).isSuggestAvailable()) {
                getSupportFragmentManager().beginTransaction()
                    .add(containerId, suggestFragment, getLoginSuggestTag())
                    .commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    protected void onLoginInitialized() {
    }

    @Override
    public String getScreenName() {
        return "SelectService";
    }

    private boolean isAuthResultOk(int requestCode, int resultCode) {
        // Both parts must hold: the result code is RESULT_OK or 14, and the request code is 3465
        // or 3466.
        return (resultCode == RESULT_OK || resultCode == 14)
            && (requestCode == 3465 || requestCode == 3466);
    }

    /**
     * The subclass supplies each concrete fragment; the chooser is created only when no tagged
     * instance exists yet.
     */
    protected abstract EmailServiceChooserFragment createServiceChooserFragment();

    protected abstract Fragment createMyComFragment();

    protected abstract Fragment createGoogleFragment();

    protected abstract Fragment createMicrosoftFragment();

    protected abstract Fragment createServiceFragment(String serviceName);

    protected abstract LoginSuggestFragment createLoginSuggestFragment();

    /**
     * Each callback turns one kind of message into a screen change; the casts require the payload
     * types named here.
     */
    private class ServiceMessageHandler extends MessageVisitor {
        @Override
        public void onWebLoginMessage(Message message) {
            getLoginFragment().applyWebLoginResult((WebLoginResult) message.getPayload());
        }

        @Override
        public void onMailServerParametersMessage(Message message) {
            getLoginFragment().applyServerParameters((MailServerParameters) message.getPayload());
        }

        @Override
        public void onServiceResourcesMessage(Message message) {
            loginWithService((EmailServiceResources.MailServiceResources) message.getPayload());
        }

        @Override
        public void onServiceMessage(Message message) {
            startAuthWithBundle(message.getBundle());
        }

        @Override
        public void onMicrosoftMessage(Message message) {
            openWebAuthFragment(message.getBundle());
        }

        @Override
        public void onWebRegistrationMessage(Message message) {
            openWebRegistrationFragment(message.getBundle());
        }

        @Override
        public void onWebRecoveryMessage(Message message) {
            openWebRecoveryFragment(message.getBundle());
        }

        @Override
        public void onLoginPageMessage(Message message) {
            // Goes through the overridable createWebLoginFragment, so a subclass can change the
            // web login screen.
            showFragmentWithArguments(createWebLoginFragment(), message.getBundle());
        }

        @Override
        public void onMailCodeMessage(Message message) {
            showMailCodeAuth(message.getBundle());
        }

        @Override
        public void onDoregistrationMessage(Message message) {
            showFragmentWithArguments(createDoregistrationFragment(), message.getBundle());
        }
    }
}
