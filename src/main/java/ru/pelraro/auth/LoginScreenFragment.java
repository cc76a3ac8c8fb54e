/*
 * Reads a login and password. For the DEFAULT and SMS types it runs the authorize command made by
 * the factory in AuthInitializer's dependencies; any other type is handed to the activity's OAuth
 * sign-in. On success, the callback on the main thread adds the account through AuthInitializer's
 * repository, requests a sync, and passes the account's name and type to
 * BaseAuthActivity.onAuthSucceeded; on failure it shows an error and re-enables the button. The
 * host must be a BaseAuthActivity, and AuthInitializer.init must have run before the first
 * sign-in.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.MailServerParameters;
import ru.pelraro.auth.webview.WebLoginResult;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The login and password screen of a mail service. Sign in runs the authorize command; a
 * signed-in account is added to the device with its token, its mailbox starts syncing and the
 * host goes on. A wrong login or password, or no answer, shows its error.
 */
@LogConfig(logLevel = Level.D, logTag = "LoginScreenFragment")
public class LoginScreenFragment extends Fragment {

    private static final Log LOG = Log.getLog(LoginScreenFragment.class);

    protected EditText loginView;
    protected EditText passwordView;
    protected Button signInButton;
    protected TextView errorView;
    /**
     * Set by applyServerParameters and passed to the authorize command; null until then.
     */
    private MailServerParameters serverParameters;
    /**
     * Set before startMailboxSync, which reads it as the account to sync.
     */
    private Account signedInAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        loginView = view.findViewById(R.id.login);
        passwordView = view.findViewById(R.id.password);
        signInButton = view.findViewById(R.id.sign_in);
        errorView = view.findViewById(R.id.login_error);
        // The login is filled from the arguments only on first creation; after a restore the field
        // keeps its restored text.
        if (savedInstanceState == null && getArguments() != null) {
            loginView.setText(getArguments().getString("add_account_login"));
        }
        loginView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs each time focus leaves a non-blank login, so moving between fields can call
                // checkCodeAuth several times.
                if (!hasFocus && !TextUtils.isEmpty(getLogin())) {
                    checkCodeAuth();
                }
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });
        return view;
    }

    /**
     * The screen's layout: it holds the login and password fields, the sign-in button and the
     * error text.
     */
    protected int getLayoutId() {
        return R.layout.login_screen;
    }

    public String getLogin() {
        // Trimmed, so "  a@b " signs in as "a@b"; null before the view exists.
        return loginView == null ? null : loginView.getText().toString().trim();
    }

    public EmailServiceResources.MailServiceResources getEmailServiceType() {
        // With no arguments or no key, the null name matches no service and gives OTHER.
        return EmailServiceResources.MailServiceResources.fromService(
                getArguments() == null ? null : getArguments().getString("EMAIL_SERVICE_TYPE"));
    }

    /**
     * The sign-in type of the login: the one the screen was opened for, else DEFAULT.
     */
    protected Authenticator.Type getAccountType(String login, boolean checkNotPrivate) {
        // With a null pattern the login never changes the result; a given type string must be an
        // enum name, or valueOf throws IllegalArgumentException.
        return Authenticator.getAccountType(login,
                getArguments() == null ? null : getArguments().getString("mailru_accountType"), null);
    }

    protected String getAppName() {
        return getContext().getPackageName();
    }

    public void applyWebLoginResult(WebLoginResult result) {
        // Only the login is filled; the password stays as typed.
        loginView.setText(result.getLogin());
    }

    public void applyServerParameters(MailServerParameters parameters) {
        serverParameters = parameters;
    }

    /**
     * Asks whether the login may sign in with a code; the base screen offers no code sign-in.
     */
    protected void checkCodeAuth() {
        LOG.d("no code auth for " + getAppName());
    }

    protected boolean isCodeAuthAllowed() {
        // Code sign-in fits only while attached and with the password field empty.
        return isAdded() && passwordView != null && TextUtils.isEmpty(passwordView.getText());
    }

    protected void startCodeAuth() {
        Bundle arguments = new Bundle();
        arguments.putString("add_account_login", getLogin());
        sendMessage(new Message(Message.Type.MAIL_CODE, arguments));
    }

    private void sendMessage(Message message) {
        if (getActivity() instanceof MessageHandler) {
            ((MessageHandler) getActivity()).onMessageHandle(message);
        }
    }

    protected void onSignInClicked() {
        String login = getLogin();
        String password = passwordView.getText().toString();
        // A login that is blank after trimming, or an empty password, stops here without any
        // request.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            showError(R.string.login_error_empty);
            return;
        }
        Authenticator.Type type = getAccountType(login, false);
        // The OAUTH, OUTLOOK_OAUTH, YAHOO_OAUTH and YANDEX_OAUTH types go to the web sign-in, and
        // the typed password is not sent.
        if (type != Authenticator.Type.DEFAULT && type != Authenticator.Type.SMS) {
            ((BaseAuthActivity) getActivity()).startAuthenticate(login, null, type);
            return;
        }
        errorView.setVisibility(View.GONE);
        // Stays disabled until a callback arrives, so a second tap cannot start a second command.
        signInButton.setEnabled(false);
        authorize(login, password, type);
    }

    private void authorize(String login, String password, final Authenticator.Type type) {
        // The application context is used because the command can finish after this fragment
        // detaches.
        Context context = getContext().getApplicationContext();
        // getDependencies is null before AuthInitializer.init, so init must come first.
        AuthInitializer.getDependencies().getAuthFactory()
                .createAuthorizeCommand(context, login, password, serverParameters)
                .execute(Arbiter.from(context))
                .observe(CommandExecutors.mainThread(), new CommandObservable.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> result) {
                        onAuthorizeResult(result, type);
                    }

                    @Override
                    public void onCancelled() {
                        // A cancelled command only re-enables the button; no error is shown.
                        onAuthReset();
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e("Authorize failed", e);
                        // The exception is wrapped so it takes the failure path; not being
                        // ERROR_INVALID_LOGIN, it shows the network error.
                        onAuthorizeResult(new CommandStatus.ERROR<>(e), type);
                    }
                });
    }

    private void onAuthorizeResult(CommandStatus<?> result, Authenticator.Type type) {
        // A result that arrives after detaching is dropped: no account is added and no view is
        // touched.
        if (!isAdded()) {
            return;
        }
        if (result instanceof CommandStatus.OK) {
            onAuthorized((AuthorizeRequestCommand.AuthorizeResult) result.getData(), type);
        } else {
            // Only ERROR_INVALID_LOGIN means wrong credentials; every other non-OK status shows
            // the network error.
            showError(result instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN
                    ? R.string.login_error_wrong_password : R.string.network_error);
            onAuthReset();
        }
    }

    private void onAuthorized(AuthorizeRequestCommand.AuthorizeResult authResult, Authenticator.Type type) {
        Account account = AuthInitializer.getAccountRepository().addAccount(authResult, type);
        signedInAccount = account;
        LOG.d("account added " + account.name);
        // Must follow the assignment of signedInAccount, which the sync request reads.
        startMailboxSync();
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        ((BaseAuthActivity) getActivity()).onAuthSucceeded(result);
    }

    protected void showError(int messageResId) {
        errorView.setText(messageResId);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * After a failed sign-in the screen takes a new try.
     */
    protected void onAuthReset() {
        // signInButton is null only before onCreateView has run.
        if (signInButton != null) {
            signInButton.setEnabled(true);
        }
    }

    /**
     * Starts the first sync of the mailbox of the account just signed in.
     */
    protected void startMailboxSync() {
        Bundle options = new Bundle();
        // "force" and "expedited" are ContentResolver's sync extras for a manual sync that runs
        // ahead of others.
        options.putBoolean("force", true);
        options.putBoolean("expedited", true);
        CommonDataManager.from(getContext()).requestSync(signedInAccount,
                "aol.mail.login.app.content", options);
    }
}
