/*
 * Drives the notification service's smart-reply command under Robolectric against a test mail
 * server, then checks the outgoing send queue. Before each test, alice is signed in and made the
 * current profile, matching the "account" extra that chooseSmartReply puts in its intent.
 * chooseSmartReply waits until the queue has a row or a toast appears, and queued() reads the
 * queue afterwards. The first test also runs SendMailService and looks for the reply in alice's
 * and bob's listings. The second expects an empty queue and a failure toast.
 */
package ru.pelraro.mailapp.service;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SendMailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A smart reply chosen in a mail's notification: the notification service sends it as an answer
 * to the mail, which lands in Sent and reaches the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext alice;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        CommonDataManager.from(app).setCurrentProfile(alice.getProfile());
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including failed ones, so no server from one
        // test stays running into the next.
        TestMailServer.stop(server);
    }

    private void chooseSmartReply(String messageId, String reply) throws Exception {
        Intent intent = new Intent(MailServiceImpl.ACTION_SMART_REPLY).setClass(app, MailServiceImpl.class)
                .putExtra("account", "alice@localhost").putExtra("msg_id", messageId).putExtra("reply", reply);
        // startCommand(0, 1) delivers the intent once with start id 1. The work it starts is not
        // done when the call returns, which is why the loop below waits.
        Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
        // The loop stops at the first of three things: a queued row, any toast, or 10 seconds.
        // Each round fails if the Arbiter is not idle within 10 s, then drains the main looper so
        // that a toast posted by a finished command is shown.
        long until = System.currentTimeMillis() + 10000;
        do {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        } while (queued().isEmpty() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < until);
    }

    private List<SendMessagePersistParamsImpl> queued() throws Exception {
        // Reads every row of the send queue table. The tests expect either no row or exactly one.
        return MailContentProvider.getDao(app, SendMessagePersistParamsImpl.class).queryForAll();
    }

    @Test
    public void theChosenReplyLandsInSentAndReachesTheSender() throws Exception {
        chooseSmartReply("a1", "Sounds good");
        // Exactly one send is queued for message "a1", and its subject is that mail's subject with
        // "Re: " in front.
        assertEquals(1, queued().size());
        assertEquals("Re: Lunch on Friday", queued().get(0).getSubject());

        // SendMailService works off the queue. Its send finishes after startCommand returns, so
        // the Sent listing is polled every 100 ms for up to 10 s.
        Robolectric.buildService(SendMailService.class, new Intent(app, SendMailService.class)).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        while (!TestMailServer.subjectsIn(app, alice, 500000L).contains("Re: Lunch on Friday")
                && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(TestMailServer.subjectsIn(app, alice, 500000L).contains("Re: Lunch on Friday"));
        // bob signs in only after the send. Finding the reply in his listing shows it reached the
        // recipient, not just alice's Sent.
        MailboxContext bob = TestMailServer.signIn(app, server, "bob@localhost", "bob-pass");
        assertTrue(TestMailServer.subjectsIn(app, bob, 0L).contains("Re: Lunch on Friday"));
    }

    @Test
    public void aReplyToAMailTheServerNoLongerHasIsNotSent() throws Exception {
        // "gone" is an id the server does not have. The loop in chooseSmartReply ends on the
        // toast, because nothing gets queued.
        chooseSmartReply("gone", "Sounds good");
        assertTrue(queued().isEmpty());
        // The toast is compared with the resolved string resource, not a literal, so it matches
        // whatever text the app currently gives that resource.
        assertEquals(app.getString(R.string.failed_to_send_message_from_notification), ShadowToast.getTextOfLatestToast());
    }
}
