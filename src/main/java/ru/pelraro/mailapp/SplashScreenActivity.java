package ru.pelraro.mailapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sync.SyncScheduler;
import ru.pelraro.ui.SlideStackActivity;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's start and the screen it restarts into after a logout: it opens the login screen when
 * no account of the app is on the device, else the mailbox.
 */
@LogConfig(logLevel = Level.D, logTag = "SplashScreenActivity")
public class SplashScreenActivity extends Activity {

    private static final Log LOG = Log.getLog(SplashScreenActivity.class);

    public static final String ACTION_LOGOUT = "ru.pelraro.mailapp.ACTION_LOGOUT";
    private static final String EXTRA_ACCOUNT_LOGIN = "account_login";
    private static final String ACCOUNT_TYPE = "aol.mail.login.app";

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    /**
     * Restarts the app at the splash screen after the account with this login has logged out, in
     * a new task of its own.
     */
    public static void start(Context context, String login) {
        Intent intent = createIntent(context)
                .setAction(ACTION_LOGOUT)
                .putExtra(EXTRA_ACCOUNT_LOGIN, login)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startWithLogin(Context context, String login) {
        start(context, login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // The start's syncs of the accounts on the device (once a process; an account signed in
        // later has its syncs scheduled by the sign-in).
        SyncScheduler.from(this).syncAccounts(hasAccount() ? CommonDataManager.from(this).getAllProfiles()
                : Collections.<MailboxProfile>emptyList());
        // An open mailbox (below a login that added an account) takes the intent itself: the task
        // keeps one mailbox, which shows the current account.
        goOn(hasAccount() ? new Intent(this, SlideStackActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                : createLoginIntent());
    }

    /**
     * Goes on only when an activity of the app answers the intent.
     */
    private void goOn(Intent next) {
        if (next.resolveActivity(getPackageManager()) != null) {
            LOG.d("go on to " + next);
            startActivity(next);
            finish();
        }
    }

    private boolean hasAccount() {
        return AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    /**
     * The login screen's intent (as LoginActivity.buildLoginIntent makes it); after a logout it
     * carries the login of the account that logged out, which the login screen fills in.
     */
    private Intent createLoginIntent() {
        Intent intent = new Intent("ru.pelraro.auth.LOGIN").setPackage(getPackageName());
        String login = getIntent().getStringExtra(EXTRA_ACCOUNT_LOGIN);
        if (login != null) {
            intent.putExtra("add_account_login", login);
        }
        return intent;
    }
}
