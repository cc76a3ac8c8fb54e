package ru.pelraro.registration.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.AuthInitializer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseAuthActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.util.reporter.ErrorReporter2;

/**
 * Base of the screens that register a new mailbox. Once the server has registered it, the screen
 * signs in with it as the login screen does (the account goes on the device with its tokens and
 * its mailbox starts to sync), lets the form finish its own steps ({@link #onAccountAdded}), and
 * then goes on to the app with the new account ({@link #onRegistrationCompleted}: the steps after
 * the account, such as the avatar, are over whether or not they were done).
 */
public abstract class BaseRegistrationConfirmActivity extends BaseAuthActivity {

    private ProgressDialog progressDialog;
    private Account registeredAccount;

    public void showProgress(String message) {
        showProgress(null, message, null, null);
    }

    /**
     * A progress dialog; with a cancel text, its button runs the listener.
     */
    public void showProgress(String title, String message, String cancelText, DialogInterface.OnClickListener onCancel) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        if (cancelText != null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, onCancel);
        }
        progressDialog.show();
    }

    public void updateProgress(long progress, long total) {
        if (progressDialog != null && total > 0) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress((int) (progress * 100 / total));
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The server has registered the mailbox: sign in with its address and the password given.
     */
    public void onAccountRegistered(String password, AccountData accountData, final String accountType,
            final RegFlowAnalytics flow) {
        showProgress(getString(R.string.reg_dialog_text));
        final AuthorizeRequestCommand command = new AuthorizeRequestCommand(this,
                new AuthorizeRequestCommand.Params(accountData.getEmail(), password, null));
        command.execute(Arbiter.from(getApplicationContext())).observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
            @Override
            public void onComplete() {
                onSignedIn(command.getResult(), Authenticator.Type.valueOf(accountType), flow);
            }
        });
    }

    private void onSignedIn(CommandStatus<?> status, Authenticator.Type type, RegFlowAnalytics flow) {
        dismissProgress();
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!(status instanceof CommandStatus.OK)) {
            ErrorReporter2.from(this).builder().withTextRes(R.string.registration_sign_in_failed).markError().show();
            return;
        }
        AuthorizeRequestCommand.AuthorizeResult result = (AuthorizeRequestCommand.AuthorizeResult) status.getData();
        registeredAccount = AuthInitializer.getAccountRepository().addAccount(result, type);
        // The form's avatar upload reads the account's mail token from its user data.
        Authenticator.getAccountDataStore(this).setUserData(registeredAccount, "ru.pelraro", result.getToken("ru.pelraro"));
        Bundle options = new Bundle();
        options.putBoolean("force", true);
        options.putBoolean("expedited", true);
        CommonDataManager.from(this).requestSync(registeredAccount, "aol.mail.login.app.content", options);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Flow", String.valueOf(flow));
        AnalyticsTracker.from(this).trackEvent("Registration_Account_Added", params);
        onAccountAdded();
    }

    /**
     * The new account is on the device; the form finishes its own steps.
     */
    protected abstract void onAccountAdded();

    /**
     * The registration form shown; its extras go into the answer of the registration.
     */
    protected abstract AbstractRegistrationFragment getRegistrationFragment();

    /**
     * The steps after the account are over (done or not): on to the app with the new account.
     */
    public void onRegistrationCompleted() {
        dismissProgress();
        if (registeredAccount == null) {
            finish();
            return;
        }
        Intent extras = new Intent();
        getRegistrationFragment().putExtrasInConfirmationIntent(extras);
        Bundle result = extras.getExtras() != null ? extras.getExtras() : new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, registeredAccount.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, registeredAccount.type);
        onAuthSucceeded(result);
    }
}
