/*
 * Checks, under Robolectric, that the mailbox screen lists stored messages and that its folder
 * drawer shows the stored folders followed by three aggregate entries. The test writes an account,
 * two folders and two messages through the content provider's DAOs and sets the current profile on
 * the application's data manager. It then launches the slide-stack activity and drains background
 * and main-thread work before reading the views. The nested activity lays out a list frame and a
 * drawer frame, attaches both fragments under fixed tags, and routes a folder pick through the
 * data manager to the list fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.FolderClickListener;
import ru.pelraro.ui.MailHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailsFragmentTest {

    /**
     * Shared by the system account, both folders, both messages and the profile, so all test data
     * belongs to one mailbox.
     */
    private static final String LOGIN = "user@localhost";

    public static class Host extends BaseMailActivity implements AccessListener, MailHost, FolderClickListener {
        /**
         * Last folder id passed to onFolderSelected, or -1 until a folder is picked.
         */
        long selected = -1;
        /**
         * As the mailbox screen does: the picked folder becomes the current one and the list
         * shows it.
         */
        @Override public void onFolderSelected(Long folderId) {
            selected = folderId;
            ((MailApplication) getApplication()).getDataManager().setSelectedFolderId(folderId);
            ((MailsFragment) getSupportFragmentManager().findFragmentByTag("mails")).onFolderChanged();
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so that the window and any AppCompat
            // views are built with it.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            FrameLayout frame = new FrameLayout(this);
            // These ids are the containers the fragments are added to below and the ones the test
            // looks up.
            frame.setId(R.id.mail_list);
            FrameLayout drawer = new FrameLayout(this);
            drawer.setId(R.id.folders_fragment_frame);
            // Fixed 400 by 800 sizes give each frame a nonzero size.
            root.addView(drawer, new LinearLayout.LayoutParams(400, 800));
            root.addView(frame, new LinearLayout.LayoutParams(400, 800));
            setContentView(root);
            // commitNow attaches the fragment synchronously, so the "mails" tag resolves as soon
            // as onCreate returns and onFolderSelected can find it.
            getSupportFragmentManager().beginTransaction().add(R.id.mail_list, new MailsFragment(), "mails").commitNow();
            getSupportFragmentManager().beginTransaction().add(R.id.folders_fragment_frame, new FoldersFragment(), "folders").commitNow();
        }
        /**
         * All access callbacks are no-ops, so a failed or denied access leaves the screen as it
         * is.
         */
        @Override public void onAccessibilityException(AccessCallBack cb) { }
        @Override public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) { }
        @Override public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) { }
        @Override public void onCannotResolveFolder(AccessCallBack cb, long folderId) { }
        @Override public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) { }
        @Override public void onActivityNotResumed(AccessCallBack cb) { }
        @Override public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) { }
        @Override public void onPinAccessDenied(AccessCallBack cb) { }
    }

    @Test
    public void inboxMailsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account(LOGIN, "aol.mail.login.app"), null, null);
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getDao(app, MailBoxFolder.class);
        MailBoxFolder inbox = new MailBoxFolder("Inbox", 0);
        inbox.setAccountName(LOGIN);
        folders.create(inbox);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(app, MailMessage.class);
        MailBoxFolder spam = new MailBoxFolder("Spam", 950);
        spam.setAccountName(LOGIN);
        // The unread count of 3 is stored but not asserted here.
        spam.setUnreadMessagesCount(3);
        folders.create(spam);
        for (String id : new String[]{"m1", "m2"}) {
            MailMessage m = new MailMessage(id, LOGIN, 0);
            m.setSubject("Subject " + id);
            m.setDate(new Date());
            messages.create(m);
        }
        ((MailApplication) app).getDataManager().setCurrentProfile(new MailboxProfile(LOGIN));

        // setup() drives the activity through create, start, resume and visible.
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        // Alternates waiting on background work and draining the main looper, so results handed
        // from one side to the other settle; five rounds bound the wait.
        for (int i = 0; i < 5; i++) {
            Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // A zero spec means UNSPECIFIED; the layout then gives the list 480 by 800 bounds.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        // The drawer's first child is cast to ListView.
        ListView drawer = (ListView) ((android.view.ViewGroup) host.findViewById(R.id.folders_fragment_frame)).getChildAt(0);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Entries that are not folders are skipped, so only folder names are compared.
            if (item instanceof MailBoxFolder) {
                names.add(((MailBoxFolder) item).getName());
            }
        }
        // Stored folders come first in creation order, then three aggregate entries the drawer
        // adds itself.
        assertEquals(java.util.Arrays.asList("Inbox", "Spam", "All unread", "All flagged", "All with attachments"), names);
    }
}
