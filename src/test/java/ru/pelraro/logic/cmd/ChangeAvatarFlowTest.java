/*
 * Checks the avatar change flow end to end, against a local mail server and an account signed in
 * to it for each test. The test first confirms that no avatar loads for the login. It then copies
 * a bundled image resource into the cache directory and runs ChangeAvatarFlow with that path.
 * Finally it expects the avatar loader to return a drawable for the login.
 */
package ru.pelraro.logic.cmd;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarFlowTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;
    private MailboxContext mailboxContext;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        mailboxContext = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    @Test
    public void theNewAvatarIsUploadedAndLoadedAgainForTheLogin() throws Exception {
        AvatarLoader avatars = Locator.from(app).locate(AvatarLoader.class);
        // Waits at most ten seconds. A null here shows the loader had no avatar before the change,
        // so the final check cannot pass on an avatar that was already there.
        assertNull(avatars.forLogin(LOGIN).build(app).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS));
        File file = new File(app.getCacheDir(), "avatar.png");
        // ChangeAvatarFlow takes a file path, so the raw resource is first written to a real file;
        // try-with-resources closes the stream afterward.
        try (InputStream in = app.getResources().openRawResource(aol.mail.login.app.R.drawable.avatar)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        ChangeAvatarFlow flow = new ChangeAvatarFlow(app, mailboxContext, file.getPath(), null);

        flow.execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);

        assertTrue(flow.isOK());
        assertNotNull(avatars.forLogin(LOGIN).getAvatarDrawable(LOGIN, app));
    }
}
