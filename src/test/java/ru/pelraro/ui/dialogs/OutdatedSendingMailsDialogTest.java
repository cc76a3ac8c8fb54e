/*
 * Signs alice in as the current account, saves three outgoing-mail records straight to the
 * database, then goes from the splash screen into the mailbox. It checks that the
 * "outdated_mails_dialog" dialog's message is the plural text for a count of one. The server is
 * stopped in a finally block, so a failed assertion still frees it.
 */
package ru.pelraro.ui.dialogs;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mailbox tells at its start of the mails still queued whose planned send time has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class OutdatedSendingMailsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves one outgoing mail inside a transaction on the Arbiter and waits up to 10 seconds. A
     * timeout or a failed save surfaces as an exception and fails the test.
     */
    private void save(String subject, SendMessageState state, long sendDateSeconds) throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin("alice@localhost");
        params.setTo("bob@localhost");
        params.setSubject(subject);
        params.setState(state);
        params.setSendDate(sendDateSeconds);
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, params)).execute(Arbiter.from(app))
                .get(10, TimeUnit.SECONDS);
    }

    @Test
    public void onlyQueuedMailsWhoseSendTimeHasPassedAreCounted() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signInAsCurrent(app, server, "alice@localhost", "alice-pass");
            // Send dates are handled in whole seconds, so the current time in milliseconds is
            // divided by 1000.
            long now = System.currentTimeMillis() / 1000;
            // Only this record is both QUEUED and an hour past due. "Reopened" is past due but in
            // state EDIT, and "Tomorrow" is QUEUED but 86400 seconds ahead, so the expected count
            // is 1.
            save("Overdue", SendMessageState.QUEUED, now - 3600);
            save("Reopened", SendMessageState.EDIT, now - 3600);
            save("Tomorrow", SendMessageState.QUEUED, now + 24 * 3600);

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class, next).setup().get();
            // Six rounds of waiting for the Arbiter and idling the main looper, so the mailbox's
            // loads and the dialog they trigger finish before the lookup.
            for (int i = 0; i < 6; i++) {
                Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }

            DialogFragment dialog = (DialogFragment) mailbox.getSupportFragmentManager().findFragmentByTag("outdated_mails_dialog");
            TextView message = dialog.getDialog().findViewById(android.R.id.message);
            // The quantity of 1 picks the plural form, and the second 1 fills the count into the
            // text.
            assertEquals(app.getResources().getQuantityString(R.plurals.outdated_sending_mails, 1, 1),
                    message.getText().toString());
        } finally {
            TestMailServer.stop(server);
        }
    }
}
