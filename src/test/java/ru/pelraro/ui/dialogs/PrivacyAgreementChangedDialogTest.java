/*
 * Signs alice in, runs the configuration setup again and waits for the configuration to load, then
 * opens the mailbox through the splash screen. The dialog tagged "privacy_agreement_changed" is
 * driven by clicking its checkbox text and its accept button. Acceptance is checked through the
 * stored acceptance date, and whether the dialog returns is checked by opening the mailbox again.
 */
package ru.pelraro.ui.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.setup.ConfigSetUp;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's configuration names terms, so the mailbox asks for them once it loads: they can't
 * be accepted without ticking the box; accepted, the acceptance is kept and the dialog doesn't come
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementChangedDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Alternates Arbiter waits with main-looper idling six times, because each can post work for
     * the other.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each call builds a fresh splash screen and mailbox, so calling it again acts like another
     * app start with whatever state the earlier one stored.
     */
    private SlideStackActivity openMailbox() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class, next).setup().get();
        idle();
        return mailbox;
    }

    @Test
    public void theMailboxAsksForTheTermsUntilTheyAreAccepted() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            // The start's configuration step, run again now that the server is up, as at a start.
            new ConfigSetUp() { }.setUp((MailApplication) app);
            // Waits up to 10 seconds for the configuration's command callback factory, so the
            // loaded configuration is in place before the mailbox opens.
            ConfigurationLocator.from(app).getCommandCallbackFactory().get(10, TimeUnit.SECONDS);
            SlideStackActivity mailbox = openMailbox();
            PrivacyAgreementChangedDialog dialog = (PrivacyAgreementChangedDialog)
                    mailbox.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed");
            View root = dialog.getView();

            // Accepting without ticking the box shows the notice that agreement is required and
            // stores no acceptance date.
            root.findViewById(R.id.accept_btn).performClick();
            idle();
            assertEquals(View.VISIBLE, root.findViewById(R.id.necessary_accept_agreement_text).getVisibility());
            assertNull(CommonDataManager.getPrivacyPolicyAcceptanceDate(app));

            // Clicking the checkbox's text ticks the box, as the successful acceptance that
            // follows shows.
            root.findViewById(R.id.license_checkbox_text).performClick();
            root.findViewById(R.id.accept_btn).performClick();
            idle();
            assertNotNull(CommonDataManager.getPrivacyPolicyAcceptanceDate(app));
            // Accepting removes the dialog fragment from the mailbox.
            assertNull(mailbox.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed"));

            // A new start after acceptance shows no dialog, because the stored date is read again.
            assertNull(openMailbox().getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed"));
        } finally {
            TestMailServer.stop(server);
        }
    }

    @Test
    public void termsAcceptedWithoutTheNewslettersChoiceLeaveTheSubscriptionAsItWas() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            new ConfigSetUp() { }.setUp((MailApplication) app);
            ConfigurationLocator.from(app).getCommandCallbackFactory().get(10, TimeUnit.SECONDS);
            // The first mailbox shows the newsletters choice; the next one asks for the terms without it.
            openMailbox();
            SlideStackActivity mailbox = openMailbox();
            View root = mailbox.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed").getView();
            // This start asks for the terms with the newsletters choice hidden.
            assertEquals(View.GONE, root.findViewById(R.id.receive_newsletters_container).getVisibility());

            root.findViewById(R.id.license_checkbox_text).performClick();
            root.findViewById(R.id.accept_btn).performClick();
            idle();

            assertNotNull(CommonDataManager.getPrivacyPolicyAcceptanceDate(app));
            // A null value means the accept_receive_newsletter key was never written to the
            // account.
            assertNull("the newsletters subscription is left as it was", AccountManager.get(app).getUserData(new Account("alice@localhost", "aol.mail.login.app"), "accept_receive_newsletter"));
        } finally {
            TestMailServer.stop(server);
        }
    }
}
