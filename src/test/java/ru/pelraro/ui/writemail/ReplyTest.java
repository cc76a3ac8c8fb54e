/*
 * Checks a reply end to end between two accounts. The test queues a mail from the first account to
 * the second and runs SendMailService, then signs in as the recipient and makes it current. It
 * fetches the mail by subject with waitForMail and builds WriteActivity from a reply intent
 * carrying that mail's header. It checks the subject and recipient, types a body, sends, and
 * checks that the one queued record quotes the original below the text. It then runs the service
 * again and waits for the reply to reach the first account's folder 0.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering a mail as the mail view's reply button asks: the answer goes to the sender, with the
 * original quoted below the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before and stopped after each test.
     */
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Called after each record is queued; the service gets a bare intent with flags 0 and start id
     * 1.
     */
    private void runSendService() {
        Robolectric.buildService(SendMailService.class, new Intent(app, SendMailService.class)).create().startCommand(0, 1);
    }

    /**
     * Repeats a mail-list request for the folder through a ServerCommandGroup, every 100 ms for up
     * to ten seconds, and returns the first listed mail whose subject equals the given one; if
     * none turns up in time it throws AssertionError naming the subject.
     */
    private MailMessage waitForMail(MailboxContext mailbox, long folder, String subject) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMailListRequest.class);
            group.addCommand(new GetMailListRequest(app, new GetMailListRequest.Params(mailbox, folder, null, null, 0, 60, null)));
            Object status = group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
            // The cast to CommandStatus.OK means a different status ends the test with a
            // ClassCastException instead of another try.
            for (Object message : (List<?>) ((CommandStatus.OK<?>) status).getData()) {
                if (subject.equals(((MailMessage) message).getSubject())) {
                    return (MailMessage) message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail " + subject);
    }

    @Test
    public void theReplyGoesToTheSenderWithTheOriginalQuoted() throws Exception {
        MailboxContext alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        SendMessagePersistParamsImpl lunch = SendMessagePersistParamsImpl.createInstance();
        lunch.setLogin("alice@localhost");
        lunch.setTo("bob@localhost");
        lunch.setSubject("Lunch");
        lunch.setMessageBodyPlain("At noon?");
        // The save is awaited so the record is in the queue before the service runs.
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, lunch)).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        runSendService();
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        // The recipient becomes the current profile before the reply screen opens.
        CommonDataManager.from(app).setCurrentProfile(bob.getProfile());
        MailMessage received = waitForMail(bob, 0L, "Lunch");

        // reply_all false with the header built from the received mail asks for an answer to that
        // mail's sender only.
        Intent reply = WriteActivity.createIntentForAction(app.getString(R.string.action_reply))
                .putExtra("reply_all", false)
                .putExtra("extra_new_mail_params",
                        new NewMailParameters.Builder().setHeaderInfo(HeaderInfoFactory.create(received)).build());
        assertEquals(WriteActivity.class.getName(),
                app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, reply).setup().get();
        EditText subject = activity.findViewById(R.id.subject);
        long until = System.currentTimeMillis() + 10000;
        // Idles the main looper every 50 ms, for up to ten seconds, until the subject is filled
        // from the original.
        while (subject.getText().length() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A subject with no prefix gets "Re: ", so "Lunch" becomes "Re: Lunch".
        assertEquals("Re: Lunch", subject.getText().toString());
        assertTrue(((EditText) activity.findViewById(R.id.to)).getText().toString().contains("alice@localhost"));

        ((EditText) activity.findViewById(R.id.mailbox_create_new_body)).setText("Yes");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // Sending goes through the arbiter; it must be idle, and the looper idled, before the
        // queue is read.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        List<SendMessagePersistParamsImpl> queued =
                MailContentProvider.getDao(app, SendMessagePersistParamsImpl.class).queryForAll();
        // The first mail was also queued earlier, so a count of one means its record has left the
        // queue and only the reply remains.
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getMessageBodyHtml().startsWith("Yes"));
        assertTrue(queued.get(0).getMessageBodyHtml().contains("<blockquote>At noon?</blockquote>"));

        runSendService();
        // The returned mail is unused; waitForMail throwing is what fails the test if the reply
        // never reaches folder 0.
        waitForMail(alice, 0L, "Re: Lunch");
    }
}
