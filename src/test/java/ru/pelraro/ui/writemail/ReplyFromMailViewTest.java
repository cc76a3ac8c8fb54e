package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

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
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mail view's reply button, from the start: the mailbox, a tapped mail, reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyFromMailViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void idle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void replyOpensComposeToTheSenderWithTheSubject() throws Exception {
        MailServer server = TestMailServer.start();
        try {
            TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
            ThreadPreferenceActivity.setThreadsEnabled(app, "alice@localhost", false);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            SlideStackActivity mailbox = Robolectric.buildActivity(SlideStackActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            idle();
            RecyclerView list = mailbox.findViewById(R.id.recycler_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 400, 800);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();

            mailbox.findViewById(R.id.menu_reply).performClick();
            Intent reply = shadowOf(mailbox).getNextStartedActivity();
            assertEquals(WriteActivity.class.getName(),
                    app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
            WriteActivity write = Robolectric.buildActivity(WriteActivity.class, reply).setup().get();
            EditText subject = write.findViewById(R.id.subject);
            long until = System.currentTimeMillis() + 10000;
            while (subject.getText().length() == 0 && System.currentTimeMillis() < until) {
                idle();
            }
            assertEquals("Re[2]: Lunch on Friday", subject.getText().toString());
            assertTrue(((EditText) write.findViewById(R.id.to)).getText().length() > 0);
        } finally {
            TestMailServer.stop(server);
        }
    }
}
