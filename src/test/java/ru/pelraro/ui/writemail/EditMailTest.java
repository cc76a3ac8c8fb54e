/*
 * Checks that a mail saved to the send queue can be reopened for editing. Setup starts the mail
 * server, signs in an account and makes it the current profile. The test stores a send-parameter
 * record with recipient, subject, plain body and one attachment, then gives SendMailService an
 * edit action naming that record's id. The service must start EditNewMailActivity, whose fields
 * the test reads once queued commands finish, and deleting the one attachment must empty the list.
 * Teardown stops the server.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A queued mail taken back for editing from its notification opens on the compose screen with
 * its fields and attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before each test and stopped after it.
     */
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext alice = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        // Makes the signed-in account the current one before any screen or service is built.
        CommonDataManager.from(app).setCurrentProfile(alice.getProfile());
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    @Test
    public void aMailTakenBackForEditingShowsItsFieldsAndAttachment() throws Exception {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin("alice@localhost");
        params.setTo("bob@localhost");
        params.setSubject("Photos");
        params.setMessageBodyPlain("See attached");
        AttachmentsEditor attachments = new AttachmentsEditor();
        // The photo is a real three-byte temporary file, so the attachment points at a file that
        // exists on disk.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        attachments.addAttachment(photo);
        // The editor state goes into the params before the save, so the attachment list is stored
        // with the record.
        params.saveAttachmentsEditorState(attachments.getState());
        // Waits up to ten seconds for the save, so that params.getId() below reads the stored
        // record's id; a timeout throws and fails the test.
        TransactionWrapper.wrap(new SaveSendMessageParamsCmd(app, params)).execute(Arbiter.from(app))
                .get(10, TimeUnit.SECONDS);

        // The id is cast so the extra is stored as a long rather than an int.
        Intent edit = new Intent(app, SendMailService.class).setAction("aol.mail.login.app.EDIT_NEW_MAIL")
                .putExtra("params_id", (long) params.getId()).putExtra("account", "alice@localhost");
        // Flags 0 and start id 1; the service answers the edit action by starting an activity,
        // which the shadow application records for the next line.
        Robolectric.buildService(SendMailService.class, edit).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNewMailActivity.class.getName(), opened.getComponent().getClassName());
        EditNewMailActivity activity = Robolectric.buildActivity(EditNewMailActivity.class, opened).setup().get();
        // The arbiter must go idle within ten seconds, and then the main looper is idled so
        // results posted back to it reach the views before they are read.
        assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        assertEquals("bob@localhost", ((EditText) activity.findViewById(R.id.to)).getText().toString());
        assertEquals("Photos", ((EditText) activity.findViewById(R.id.subject)).getText().toString());
        assertEquals("See attached", ((EditText) activity.findViewById(R.id.mailbox_create_new_body)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.attachments);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list by hand creates its row views; getChildAt(0) needs a
        // bound row to reach the delete button, whose one click must take the count from 1 to 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 200);
        list.getChildAt(0).findViewById(R.id.attachment_delete_btn).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
