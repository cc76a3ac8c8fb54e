/*
 * Loads mails' content from a test mail server and checks the bill metadata read from that
 * content. A mail the server holds with a fine yields its skin, discounted amount and photo list.
 * A plain mail yields null. The second test sets the bill JSON by hand, with only skin, show,
 * merchantId and detailedURL, and expects null as well.
 */
package ru.pelraro.data.cmd.server;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MetaMailRuBill;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The bill a mail carries, from which the mail view's plates show: loaded with the mail's content
 * from the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillMetaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private MailMessageContent load(String messageId) throws Exception {
        // The request is added to a ServerCommandGroup keyed on its class and run through that
        // group. The mail's content is then read from the request's own result, not from the
        // group's future.
        GetMessageRequest request = new GetMessageRequest(app, new GetMessageRequest.Params(mailbox, messageId, RequestInitiator.MANUAL));
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, GetMessageRequest.class);
        group.addCommand(request);
        group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        // The casts assume the server returned the mail. An error status makes them throw
        // ClassCastException.
        return (MailMessageContent) ((CommandStatus.OK<?>) request.getResult()).getData();
    }

    @Test
    public void aFineMailCarriesItsBillAndAMailWithoutOneNone() throws Exception {
        // "a-fine" is a mail the server holds with bill data attached.
        MetaMailRuBill fine = load("a-fine").getMailRuBillMeta();

        assertEquals("fines", fine.getSkin());
        // Amounts are compared as strings, so "250.00" must match exactly, including its format.
        assertEquals("250.00", fine.getAmountWithDiscount());
        assertEquals(Collections.singletonList("https://pay.example.org/fine/77/photo1.jpg"), fine.getPhotos());
        // Mail "a1" carries no bill data, so its bill getter returns null.
        assertNull(load("a1").getMailRuBillMeta());
    }

    @Test
    public void aBillWithoutItsPaymentAddressIsNoBill() {
        // The content is built locally; no server call is made in this test.
        MailMessageContent content = new MailMessageContent("a-fine", "alice@localhost");
        // The raw JSON holds only these four fields. The getter below is expected to return null
        // for it rather than a partly filled bill.
        content.setBillMeta("{\"skin\": \"fines\", \"show\": true, \"merchantId\": \"traffic-police\", "
                + "\"detailedURL\": \"https://pay.example.org/fine/77/details\"}");

        assertNull(content.getMailRuBillMeta());
    }
}
