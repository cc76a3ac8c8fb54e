package ru.pelraro.data.cmd.server;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Saving a mail's attachments into the folder the user picked, as the save events of the mail
 * view have the data manager do it, against the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAttachmentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailbox;
    private File folder;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailbox = TestMailServer.signIn(app, server, "alice@localhost", "alice-pass");
        folder = new File(app.getCacheDir(), "picked");
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private Object save(String messageId, String name) throws Exception {
        DownloadAttachmentsCommand command = new DownloadAttachmentsCommand(app, mailbox,
                Collections.singletonList(attach(name)), "alice@localhost", messageId, folder.getAbsolutePath(), null);
        command.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        return command.getResult();
    }

    @Test
    public void anAttachmentIsSavedIntoThePickedFolderWithItsBytes() throws Exception {
        Object result = save("a3", "report.txt");

        Map<?, ?> files = (Map<?, ?>) ((CommandStatus.OK<?>) result).getData();
        File saved = new File(folder, "report.txt");
        assertEquals(saved, files.get("report.txt"));
        assertArrayEquals("Sales rose by ten per cent.\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anAttachmentTheMailDoesNotHaveIsNotFoundAndNothingIsWritten() throws Exception {
        Object result = save("a3", "missing.txt");

        assertTrue(String.valueOf(result), result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND);
        assertFalse(new File(folder, "missing.txt").exists());
    }

    private static AttachInformation attach(final String name) {
        return new AttachInformation() {
            @Override
            public String getFullName() {
                return name;
            }

            @Override
            public String getContentType() {
                return "text/plain";
            }

            @Override
            public long getFileSizeInBytes() {
                return 0;
            }
        };
    }
}
