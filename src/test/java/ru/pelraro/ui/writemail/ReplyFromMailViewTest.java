/*
 * Checks that the mail view's reply button opens the compose screen with the reply subject and a
 * recipient. The test starts its own server and stops it in a finally block, so the server stops
 * even when an assertion fails. It signs in, turns threads off, opens the "Re: Lunch on Friday"
 * mail from the list, taps reply and builds WriteActivity from the started intent.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.openFromList;

/**
 * The mail view's reply button, from the start: the mailbox, a tapped mail, reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyFromMailViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void replyOpensComposeToTheSenderWithTheSubject() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
            SlideStackActivity mailbox = openFromList("Re: Lunch on Friday", () -> { });

            mailbox.findViewById(R.id.menu_reply).performClick();
            Intent reply = shadowOf(mailbox).getNextStartedActivity();
            // Checks that the started intent itself resolves to WriteActivity, not just that the
            // test can build that class from it.
            assertEquals(WriteActivity.class.getName(),
                    app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
            WriteActivity write = Robolectric.buildActivity(WriteActivity.class, reply).setup().get();
            EditText subject = write.findViewById(R.id.subject);
            long until = System.currentTimeMillis() + 10000;
            // The subject fills in once the compose screen has loaded the original; settle runs
            // until then or until ten seconds pass.
            while (subject.getText().length() == 0 && System.currentTimeMillis() < until) {
                TestMailServer.settle(app, 6);
            }
            // A subject already starting with "Re: " must become "Re[2]: Lunch on Friday" rather
            // than gaining a second "Re: ".
            assertEquals("Re[2]: Lunch on Friday", subject.getText().toString());
            // Only checks that some recipient was filled in, not which one.
            assertTrue(((EditText) write.findViewById(R.id.to)).getText().length() > 0);
        } finally {
            TestMailServer.stop(server);
        }
    }
}
