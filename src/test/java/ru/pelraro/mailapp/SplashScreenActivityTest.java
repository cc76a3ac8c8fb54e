package ru.pelraro.mailapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A login screen that answers the login action, as the manifest will declare it.
     */
    @Before
    public void declareLoginScreen() throws Exception {
        ComponentName login = new ComponentName(app, "ru.pelraro.ui.auth.MailRuLoginActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(login);
        IntentFilter filter = new IntentFilter("ru.pelraro.auth.LOGIN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(login, filter);
    }

    @Test
    public void afterTheLastLogoutTheLoginScreenOpensWithThatLogin() {
        SplashScreenActivity.start(app, "user@localhost");
        Intent restart = shadowOf(app).getNextStartedActivity();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("ru.pelraro.auth.LOGIN", next.getAction());
        assertEquals("user@localhost", next.getStringExtra("add_account_login"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAnAccountTheLoginScreenDoesNotOpen() {
        AccountManager.get(app).addAccountExplicitly(new Account("user@localhost", "aol.mail.login.app"), null, null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
