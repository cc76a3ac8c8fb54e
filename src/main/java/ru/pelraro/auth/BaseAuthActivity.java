package ru.pelraro.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.network.HostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the sign-in screens. A signed-in account becomes the current one; the screen answers
 * the account store's request that opened it (if any), gives its caller RESULT_OK, or, opened
 * without a caller, goes on to the app through the splash screen.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseAuthActivity")
public abstract class BaseAuthActivity extends BaseToolbarActivity implements MessageHandler {

    private static final Log LOG = Log.getLog(BaseAuthActivity.class);

    private AuthDelegate authDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authDelegate = new AuthDelegate(getIntent());
        super.onCreate(savedInstanceState);
    }

    public AuthDelegate getAuthDelegate() {
        return authDelegate;
    }

    @Override
    public void onMessageHandle(Message message) {
        LOG.d("onMessageHandle " + message.getType());
    }

    /**
     * The login screen shown, or null when another screen is.
     */
    protected LoginScreenFragment getLoginFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login_fragment_tag");
        return fragment instanceof LoginScreenFragment ? (LoginScreenFragment) fragment : null;
    }

    protected AccountDataStore getAccountSource() {
        return Authenticator.getAccountDataStore(this);
    }

    /**
     * Signs in with an OAuth provider: its sign-in page on the auth server opens, for the login
     * when given.
     */
    protected void startAuthenticate(String login, String password, Authenticator.Type type) {
        Bundle params = new Bundle();
        params.putString("mailru_accountType", type.toString());
        params.putString("add_account_login", login);
        params.putString("url", new HostProvider(this, "auth", R.string.auth_default_scheme, R.string.auth_default_host)
                .getUrlBuilder(null).appendEncodedPath("api/v1/oauth/authorize")
                .appendQueryParameter("type", type.toString())
                .appendQueryParameter("login", TextUtils.isEmpty(login) ? "" : login).build().toString());
        onMessageHandle(new Message(Message.Type.SERVICE, params));
    }

    /**
     * The OAuth sign-in of an account type (an Authenticator.Type name).
     */
    protected void startWebView(String accountType, String login) {
        startAuthenticate(login, null, Authenticator.Type.valueOf(accountType));
    }

    protected AppAuthDelegate createAppAuthDelegate(Bundle loginParams) {
        return new AppAuthDelegate(loginParams);
    }

    /**
     * Makes the account the current one of the app.
     */
    public void switchToAccount(String accountName) {
        CommonDataManager.from(this).setCurrentProfile(new MailboxProfile(accountName));
    }

    /**
     * The result holds the account's name and type (the AccountManager keys).
     */
    protected void onAuthSucceeded(Bundle result) {
        switchToAccount(result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // The account just signed in gets its syncs scheduled from the first run.
        CommonDataManager.from(this).initialize();
        authDelegate.onResult(result);
        setResult(RESULT_OK, new Intent().putExtras(result));
        if (getCallingActivity() == null) {
            startActivity(SplashScreenActivity.createIntent(this));
        }
        finish();
    }

    @Override
    public void finish() {
        authDelegate.onCancelled();
        super.finish();
    }

    /**
     * The account type the screen signs in and the account store's request that opened it.
     */
    public static class AuthDelegate {

        private final String accountType;
        private AccountAuthenticatorResponse response;

        AuthDelegate(Intent intent) {
            accountType = intent.getStringExtra("mailru_accountType");
            response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        }

        public String getAccountType() {
            return TextUtils.isEmpty(accountType) ? Authenticator.Type.getDefaultType().toString() : accountType;
        }

        void onResult(Bundle result) {
            if (response != null) {
                response.onResult(result);
                response = null;
            }
        }

        /**
         * Tells a request still open that the user left without signing in.
         */
        void onCancelled() {
            if (response != null) {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "cancelled");
                response = null;
            }
        }
    }
}
