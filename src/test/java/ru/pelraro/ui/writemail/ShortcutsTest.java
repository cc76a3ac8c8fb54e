/*
 * Checks the launcher shortcuts and the compose screens they open. Setting a current profile is
 * expected to publish dynamic shortcuts. The first test checks that the write and photo shortcuts
 * are there and that write-to-myself opens WriteActivity addressed to the account. The photo tests
 * build WriteActivity from a photo intent and answer the camera request it starts. A RESULT_OK
 * answer, given after writing the file MediaStoreProvider was told about, must leave one
 * attachment; a RESULT_CANCELED answer must leave none. MediaStoreProvider is registered under the
 * media store authority before each test.
 */
package ru.pelraro.ui.writemail;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import java.util.HashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher shortcuts the app publishes once an account is the current one, and the compose
 * screen the "write to myself" one opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store, as far as starting the camera asks it: it is told the file the
     * photo goes to.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can read what the activity passed in; it holds the arg of the most
         * recent call.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Creating the provider under MediaStore.AUTHORITY routes the activity's media store calls
        // to MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    @Test
    public void theComposeShortcutsArePublishedAndWriteToMyselfWritesToTheAccount() {
        // A MailboxProfile built from the address alone is enough here; these tests start no
        // server.
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile("alice@localhost"));

        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(shortcut.getId(), shortcut);
        }
        // containsAll only checks that these two ids are present; other shortcuts may be published
        // too.
        assertTrue(shortcuts.keySet().containsAll(java.util.Arrays.asList("write_message_id", "send_photo_id")));
        // Looked up by the exact id, trailing underscore included.
        ShortcutInfo self = shortcuts.get("write_to_myself_id_");
        // Resolving checks that the shortcut's intent is routed to WriteActivity.
        ResolveInfo opens = app.getPackageManager().resolveActivity(self.getIntent(), 0);
        assertEquals(WriteActivity.class.getName(), opens.activityInfo.name);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, self.getIntent()).setup().get();
        // The recipient field must hold the current account's address.
        assertEquals("alice@localhost", ((EditText) activity.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void thePhotoShortcutTakesAPhotoAndAttachesIt() throws Exception {
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile("alice@localhost"));
        Intent photo = null;
        // If several shortcuts share this id the last one is kept; photo stays null if none is
        // published.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals("send_photo_id")) {
                photo = shortcut.getIntent();
            }
        }
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, photo).setup().get();

        // The activity starts the camera for a result during setup; this takes that request.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The path comes from the provider's call, so the activity must have called the media
        // store by now; the photo is written there.
        File taken = new File(MediaStoreProvider.scanned);
        // Parent directories are made first, because Files.write does not create them.
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[]{7, 7});
        // The result carries null data, so the photo exists only as the file written above.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Lets work posted while handling the result finish before the attachment list is read.
        ShadowLooper.idleMainLooper();

        RecyclerView attachments = activity.findViewById(R.id.attachments);
        assertEquals(1, attachments.getAdapter().getItemCount());
    }

    @Test
    public void noPhotoTakenAttachesNothing() {
        // Builds the photo intent straight from the action string, without a current profile and
        // without reading the shortcuts.
        Intent photo = WriteActivity.createIntent(app.getString(R.string.action_new_mail_photo));
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, photo).setup().get();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling without writing any file must leave the attachment list empty.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        RecyclerView attachments = activity.findViewById(R.id.attachments);
        assertEquals(0, attachments.getAdapter().getItemCount());
    }
}
