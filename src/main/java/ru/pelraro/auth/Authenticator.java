package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The app's accounts in the system account store (type aol.mail.login.app) and the kinds of
 * sign-in an account was added with. As the app's authenticator (bound through
 * {@link AuthenticatorService}) it opens the login screen to add an account, and gets a token
 * of a type by signing in again with the kept password.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Checks the address a user gives for a mail account or sender.
     */
    public static final EmailValidator EMAIL_VALIDATOR = new EmailValidator();

    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /**
     * The type the login signs in with: the one given, else OAUTH when the login matches the
     * configured pattern, else DEFAULT.
     */
    public static Type getAccountType(String login, String accountType, String regExp) {
        if (!TextUtils.isEmpty(accountType)) {
            return Type.valueOf(accountType);
        }
        if (!TextUtils.isEmpty(regExp) && login != null && login.matches(regExp)) {
            return Type.OAUTH;
        }
        return Type.getDefaultType();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        return loginIntentResult(response, options == null ? null : options.getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        String password = AccountManager.get(context).getPassword(account);
        if (password == null) {
            return loginIntentResult(response, account.name);
        }
        AuthorizeRequestCommand.Params params = new AuthorizeRequestCommand.Params(account.name, password, null);
        CommandStatus<?> status;
        try {
            status = new AuthorizeRequestCommand(context, params).execute(Arbiter.from(context)).get();
        } catch (Exception e) {
            Bundle error = new Bundle();
            error.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            error.putString(AccountManager.KEY_ERROR_MESSAGE, String.valueOf(e));
            return error;
        }
        if (!(status instanceof CommandStatus.OK)) {
            return loginIntentResult(response, account.name);
        }
        AuthorizeRequestCommand.AuthorizeResult result = (AuthorizeRequestCommand.AuthorizeResult) status.getData();
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, result.getToken(authTokenType));
        return bundle;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return loginIntentResult(response, account.name);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The login screen (with the login filled in when given), which answers the response.
     */
    private Bundle loginIntentResult(AccountAuthenticatorResponse response, String login) {
        Intent intent = LoginActivity.buildLoginIntent(null, context.getPackageName())
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (login != null) {
            intent.putExtra("add_account_login", login);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    public static AccountDataStore getAccountDataStore(Context context) {
        return new AccountDataStore(AccountManager.get(context.getApplicationContext()));
    }

    public static AccountDataStore from(Context context) {
        return getAccountDataStore(context);
    }

    public static AccountManagerWrapper getAccountManager(Context context) {
        return new AccountManagerWrapper(AccountManager.get(context.getApplicationContext()));
    }

    /**
     * Marks an account whose removal has begun, so that the cleanup is done again at the next
     * start if it did not finish.
     */
    public static void markDeleting(AccountDataStore store, Account account) {
        store.setUserData(account, "account_key_deleted", "account_value_deleted");
    }

    public static boolean isMarkedDeleting(AccountDataStore store, Account account) {
        return "account_value_deleted".equals(store.getUserData(account, "account_key_deleted"));
    }

    /**
     * How an account signs in; stored as the account's "type" user data.
     */
    public enum Type {
        DEFAULT, OAUTH, OUTLOOK_OAUTH, SMS, YAHOO_OAUTH, YANDEX_OAUTH;

        public static Type getDefaultType() {
            return DEFAULT;
        }
    }

    /**
     * Fills the options of a new sign-in of an account.
     */
    public static class AccountBundleBuilder {

        private final Bundle bundle;

        public AccountBundleBuilder(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * The pattern the account's password is checked against; none when null.
         */
        public AccountBundleBuilder setPattern(java.util.regex.Pattern pattern) {
            if (pattern != null) {
                bundle.putString("auth_pattern", pattern.pattern());
            }
            return this;
        }
    }

    /**
     * A mail address is one name, "@" and one domain, without spaces.
     */
    public static class EmailValidator {

        public boolean isValid(String text) {
            return text != null && text.matches("[^@\\s]+@[^@\\s]+");
        }
    }

    /**
     * The pattern a mail address matches: a local part, "@" and a host name of one or more dotted
     * labels (a local host such as "localhost" too).
     */
    public static class EmailPatternHolder {
        public static final java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(
                "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?)*");
    }
}
