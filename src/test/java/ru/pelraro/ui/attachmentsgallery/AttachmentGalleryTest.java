/*
 * Checks what the attachment gallery shows for a picture, for a plain file, and for a file the
 * server has dropped. setUp signs in, makes the profile current, turns threads off for the
 * account, grants storage permission, stores a picture on the server for one mail and gives the
 * attachment directory free space, all before any screen is built. openAttachment opens the mail
 * from the list, lays out its attachment strip, taps the named attachment and builds the gallery
 * from the intent the tap started; page returns the gallery's first fragment, which the tests
 * inspect. idle alternates between waiting on background commands and running the main looper.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import mailserver.StoredAttachments;
import ru.pelraro.MailApplication;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.openFromList;
import static ru.pelraro.Screens.texts;

/**
 * The attachment gallery, opened by tapping an attachment of a mail in the mail view: its page
 * loads the attachment's file from the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentGalleryTest {

    private static final String LOGIN = "alice@localhost";
    /** A picture of one pixel. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        // The signed-in profile is then set as the current one on the data manager directly.
        MailboxContext mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
        // Threads are switched off for the account before any screen is built from its settings.
        ThreadPreferenceActivity.setThreadsEnabled(app, LOGIN, false);
        // Granted before any screen opens, so writing the attachment file needs no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stores the picture on the server under the mail and part ids; report.txt, which the
        // other tests tap, is not added here.
        StoredAttachments.add(server, LOGIN, "a3", "a3-2", "chart.png", PNG);
        // The device has room for attachments.
        ShadowStatFs.registerStats(DirectoryRepository.from(app).getDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    /**
     * Each of the 8 rounds waits up to 10 seconds for background commands, then runs the main
     * looper, because work on either side can queue more work on the other.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Measuring and laying out the strip at a fixed 400 by 800 pixels makes the RecyclerView
     * create the child views that the tap loop searches.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    /**
     * From the mail list: opens the report mail, runs beforeTap, taps its attachment with the name
     * and opens the gallery the tap starts.
     */
    private AttachmentGalleryActivity openAttachment(String name, Runnable beforeTap) throws InterruptedException {
        SlideStackActivity read = openFromList("Quarterly report", () -> { });
        // beforeTap runs after the mail is open but before the tap, so a test can change the
        // server while the strip still lists the file.
        beforeTap.run();

        RecyclerView attachments = read.findViewById(R.id.attachments_gallery);
        layOut(attachments);
        // Only children created within the forced layout are searched; if no name matches, nothing
        // is started and the assertion below fails on a null intent.
        for (int i = 0; i < attachments.getChildCount(); i++) {
            if (texts(attachments.getChildAt(i)).contains(name)) {
                attachments.getChildAt(i).performClick();
            }
        }
        Intent started = shadowOf(read).getNextStartedActivity();
        assertEquals(AttachmentGalleryActivity.class.getName(), started.getComponent().getClassName());
        AttachmentGalleryActivity gallery = Robolectric.buildActivity(AttachmentGalleryActivity.class, started).setup().get();
        idle();
        return gallery;
    }

    /**
     * The gallery's page is the fragment at index 0; get throws if the manager holds none.
     */
    private static Fragment page(AttachmentGalleryActivity gallery) {
        return gallery.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aTappedPictureShowsOnItsPageOnceItsFileIsLoaded() throws Exception {
        AttachmentGalleryActivity gallery = openAttachment("chart.png", () -> { });

        assertTrue(String.valueOf(page(gallery)), page(gallery) instanceof ImageFragment);
        ImageView picture = page(gallery).getView().findViewById(R.id.attach_page_image);
        // Polls up to 50 times, 100 ms apart, running the main looper each time, because the
        // picture is set some time after the page appears.
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(picture.getDrawable());
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The gallery's title is the attachment's file name.
        assertEquals("chart.png", gallery.getTitle().toString());
    }

    @Test
    public void aTappedFileShowsItsNameAndOffersToSaveIt() throws Exception {
        AttachmentGalleryActivity gallery = openAttachment("report.txt", () -> { });

        // A file that is not a picture gets a page showing its name and a save button instead of a
        // preview.
        assertTrue(String.valueOf(page(gallery)), page(gallery) instanceof UnknownFileAttachmentFragment);
        View root = page(gallery).getView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("report.txt"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.save_btn).getVisibility());
        // The error area stays hidden when loading succeeded.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.error_loading_container).getVisibility());
    }

    @Test
    public void aFileTheServerNoLongerHasShowsTheLoadErrorAndRetry() throws Exception {
        // The mail view lists the file; the server drops it before the tap.
        AttachmentGalleryActivity gallery = openAttachment("report.txt",
                () -> StoredAttachments.remove(server, LOGIN, "a3", "report.txt"));

        // When the server no longer has the file, the page shows the load error and a retry button
        // and hides the save button.
        View root = page(gallery).getView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains(gallery.getString(R.string.attach_loading_error)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.retry_loading_btn).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.save_btn).getVisibility());
    }
}
