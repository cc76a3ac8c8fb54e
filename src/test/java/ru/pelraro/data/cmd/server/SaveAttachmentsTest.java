/*
 * Runs the attachment commands against a test mail server, signed in before each test, and writes
 * into a "picked" folder under the app's cache directory. DownloadAttachmentsCommand fetches the
 * named attachments of a message and returns a map from each attachment name to the file written.
 * With no folder given, it writes into DirectoryRepository's attachments directory. Storing the
 * same content twice with InsertMailContentCommand checks that the attachment is kept once. The
 * cloud test checks that the cloud's used space grows by the file's size. Server commands run in a
 * ServerCommandGroup keyed on their class, while the download command runs on its own.
 */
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import mailserver.StoredMails;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.DirectoryRepository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A mail's attachments as they come with its content, saved into the folder the user picked and
 * to the cloud, as the save events and dialogs of the mail view have the data manager do it,
 * against the mail server stand-in.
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
        // The picked folder sits in the app's cache directory, and mkdirs creates it before any
        // download writes into it.
        folder = new File(app.getCacheDir(), "picked");
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Downloads one attachment of the message, chosen by name, into the picked folder, and returns
     * the command's own result. The last argument is left null.
     */
    private Object save(String messageId, String name) throws Exception {
        DownloadAttachmentsCommand command = new DownloadAttachmentsCommand(app, mailbox,
                Collections.singletonList(attach(name)), "alice@localhost", messageId, folder.getAbsolutePath(), null);
        // The future's value is ignored here; only the command's result is read.
        command.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
        return command.getResult();
    }

    @Test
    public void anAttachmentIsSavedIntoThePickedFolderWithItsBytes() throws Exception {
        Object result = save("a3", "report.txt");

        Map<?, ?> files = (Map<?, ?>) ((CommandStatus.OK<?>) result).getData();
        File saved = new File(folder, "report.txt");
        // The map key is the attachment name, and its value is the File that was written.
        assertEquals(saved, files.get("report.txt"));
        // The exact bytes are compared, i.e. the attachment text encoded as UTF-8.
        assertArrayEquals("Sales rose by ten per cent.\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anAttachmentWhoseNameHasASlashIsSavedInThePickedFolder() throws Exception {
        // Adds to mail "a3" on the server an attachment whose name contains a slash, before
        // downloading it.
        StoredMails.attach(server, "alice@localhost", "a3", "Q1/Q2 plan.txt", "Hire two people.\n");

        Object result = save("a3", "Q1/Q2 plan.txt");

        // The file is taken from the result map rather than built from the name, because its path
        // need not match the attachment name.
        File saved = (File) ((Map<?, ?>) ((CommandStatus.OK<?>) result).getData()).get("Q1/Q2 plan.txt");
        // A parent equal to the picked folder shows that the slash did not create a subfolder.
        assertEquals(folder, saved.getParentFile());
        assertArrayEquals("Hire two people.\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anAttachmentOpenedOrSharedWithoutAFolderIsLoadedIntoTheAttachmentsFolder() throws Exception {
        DownloadAttachmentsCommand command = new DownloadAttachmentsCommand(app, mailbox,
                Collections.singletonList(attach("report.txt")), "alice@localhost", "a3", null, null);
        command.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);

        File loaded = (File) ((Map<?, ?>) ((CommandStatus.OK<?>) command.getResult()).getData()).get("report.txt");
        assertEquals(new File(DirectoryRepository.from(app).getAttachDir(), "report.txt"), loaded);
        // A non-zero length shows that bytes were written, not just a path returned.
        assertTrue(loaded.length() > 0);
    }

    @Test
    public void anAttachmentTheMailDoesNotHaveIsNotFoundAndNothingIsWritten() throws Exception {
        Object result = save("a3", "missing.txt");

        // The result's string is the assertion message, so a failure shows which status came back.
        assertTrue(String.valueOf(result), result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND);
        // No file may be left behind for an attachment the server does not have.
        assertFalse(new File(folder, "missing.txt").exists());
    }

    @Test
    public void aMailsAttachmentsComeWithItsContentAndAreStoredWithItOnce() throws Exception {
        GetMessageRequest request = new GetMessageRequest(app, new GetMessageRequest.Params(mailbox, "a3", RequestInitiator.MANUAL));
        run(request);
        MailMessageContent content = (MailMessageContent) ((CommandStatus.OK<?>) request.getResult()).getData();
        Arbiter arbiter = Arbiter.from(app);
        // The same content is inserted twice. The single attachment found below shows the second
        // insert did not add another row.
        new InsertMailContentCommand(app, new InsertMailContentCommand.Params(content)).execute(arbiter).get();
        new InsertMailContentCommand(app, new InsertMailContentCommand.Params(content)).execute(arbiter).get();

        CommandResult.Result<?, ?> stored = (CommandResult.Result<?, ?>) new SelectMailContent(app,
                new SelectMailContent.Params("a3", "alice@localhost")).execute(arbiter).get();
        // Only attachments with the ATTACHMENT disposition are listed.
        List<Attach> attaches = ((MailMessageContent) stored.getItem()).getAttachList(Attach.Disposition.ATTACHMENT);
        assertEquals(1, attaches.size());
        assertEquals("report.txt", attaches.get(0).getFullName());
        assertEquals("text/plain", attaches.get(0).getContentType());
        // The text is ASCII, so its character count equals its byte size.
        assertEquals("Sales rose by ten per cent.\n".length(), attaches.get(0).getFileSizeInBytes());
    }

    @Test
    public void anAttachmentSavedToTheCloudTakesItsSizeThere() throws Exception {
        // The attachment is given by its id and account; its third argument is null.
        Attach report = new Attach("a3-1", "alice@localhost", null);
        Object saved = run(new SaveAttachmentsToCloudCommand(app,
                new SaveAttachmentsToCloudCommand.Params(mailbox, Collections.singletonList(report), "Mail attachments")));

        // The returned link ends with the cloud folder's name.
        assertTrue(((SaveAttachmentsToCloudCommand.Result) ((CommandStatus.OK<?>) saved).getData()).getFolderLink()
                .endsWith("/cloud/Mail attachments"));
        Object info = run(new GetCloudInfoCommand(app, new ServerCommandEmailParams(mailbox)));
        // Used space equals this one file's size, so the test assumes the cloud held nothing
        // before.
        assertEquals("Sales rose by ten per cent.\n".length(),
                ((GetCloudInfoCommand.CloudInfo) ((CommandStatus.OK<?>) info).getData()).getUsedSpace());
    }

    private Object run(MailCommand<?, ?> command) throws Exception {
        // Runs one command in a ServerCommandGroup keyed on the command's class and returns the
        // group's result. It waits at most ten seconds.
        ServerCommandGroup group = new ServerCommandGroup(app, mailbox, command.getClass());
        group.addCommand(command);
        return group.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);
    }

    /**
     * Describes an attachment by name, with type text/plain and size 0. The size passed here is
     * not what gets written, as the byte checks above show.
     */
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
