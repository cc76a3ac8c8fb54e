/*
 * Opens PushSettingsActivity through the intent the settings entry builds, against a mail server
 * started for each test. The first test turns push off with the switch in the list's first row and
 * checks that the stored setting and a freshly opened screen agree. It then runs
 * ShowNotificationTask by hand over a newly stored unread message and expects no notification.
 * Next it turns push back on with the hidden-subject box set and expects exactly one notification
 * with no text. The second test opens the folder filter screen from its preference's intent, ticks
 * one folder's row, and reads the filters back from the database.
 */
package ru.pelraro.ui.settings;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.fragments.settings.PushBaseSettingsActivity;
import ru.pelraro.fragments.settings.PushFilterSettingsActivity;
import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.util.push.ShowNotificationTask;
import ru.pelraro.data.cmd.database.CommandResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The notification settings as the settings screen opens them: notifications are turned off and
 * stay so, and a hidden subject is hidden from the first; the account's folders loaded from the
 * server are listed as push filters, and one switched on is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        TestMailServer.settle(app, 5);
    }

    /**
     * Settles after opening so that anything the screen loads has arrived before the test reads
     * it.
     */
    private PushSettingsActivity openNotifications() throws InterruptedException {
        PushSettingsActivity screen = Robolectric.buildActivity(PushSettingsActivity.class,
                SettingsEntry.open("notifications")).setup().get();
        settle();
        return screen;
    }

    /**
     * The switch is the view the adapter builds for position 0, made anew on each call. That lets
     * a later call show the state stored at that moment.
     */
    private static Switch pushSwitch(PushSettingsActivity screen) {
        return (Switch) screen.getListView().getAdapter().getView(0, null, screen.getListView());
    }

    @Test
    public void notificationsTurnedOffStaySo() throws Exception {
        PushSettingsActivity screen = openNotifications();
        Switch on = pushSwitch(screen);
        assertTrue(on.isChecked());

        on.performClick();

        // The stored push setting is off, and the "push" preference is disabled to match.
        assertFalse(PushBaseSettingsActivity.isPushEnabled(app));
        assertFalse(screen.findPreference("push").isEnabled());
        PushSettingsActivity again = openNotifications();
        // A screen opened afresh reads the stored setting and shows the switch off.
        assertFalse(pushSwitch(again).isChecked());
        // A new mail that a load stores now is not notified.
        ShowNotificationTask notifyNew = new ShowNotificationTask(app, LOGIN, 0);
        MailMessage mail = new MailMessage("1001", LOGIN, 0);
        mail.setSubject("Meeting moved");
        mail.setUnread(true);
        MailContentProvider.getDao(app, MailMessage.class).create(mail);
        // The task runs on the test thread, with nothing scheduled.
        notifyNew.run();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With push off, no notification is active at all.
        assertEquals(0, manager.getActiveNotifications().length);
        // Back on with the subject hidden: the next new mail is notified without its subject.
        pushSwitch(again).performClick();
        ((CheckBoxPreference) again.findPreference("push_privacy_subject")).setChecked(true);
        ShowNotificationTask notifyHidden = new ShowNotificationTask(app, LOGIN, 0);
        MailMessage next = new MailMessage("1002", LOGIN, 0);
        next.setSubject("Lunch cancelled");
        next.setUnread(true);
        MailContentProvider.getDao(app, MailMessage.class).create(next);
        notifyHidden.run();
        // One notification is active, and its EXTRA_TEXT is absent because the subject is hidden.
        assertEquals(1, manager.getActiveNotifications().length);
        assertNull(manager.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFolderFilterSwitchedOnIsKept() throws Exception {
        // Making the account current (setUp) loads its folders from the server, and each gets its filter.
        settle();
        PushSettingsActivity screen = openNotifications();
        // The filter screen is opened with the intent the "push_filtration_screen" preference
        // holds.
        Intent filtersIntent = screen.findPreference("push_filtration_screen").getIntent();
        PushFilterSettingsActivity filters = Robolectric.buildActivity(PushFilterSettingsActivity.class, filtersIntent).setup().get();
        // The filter list is the first child of the screen's content view.
        ListView list = (ListView) ((ViewGroup) filters.findViewById(android.R.id.content)).getChildAt(0);
        // The folder group's row and the eleven folders.
        assertEquals(12, list.getAdapter().getCount());
        // Stays -1 unless a row is titled "Bills"; if several rows match, the last one wins.
        int bills = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Bills".equals(((PushFilter) list.getAdapter().getItem(i)).getTitle())) {
                bills = i;
            }
        }
        View row = list.getAdapter().getView(bills, null, list);
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());

        // Tapping the row switches that folder's filter on; settle lets the change be stored.
        row.performClick();
        settle();

        // Reads the filters back through LoadFiltersDbCommand and unwraps the CommandResult.Result
        // value as a FilterAccessor.
        FilterAccessor kept = (FilterAccessor) ((CommandResult.Result<?, ?>) new LoadFiltersDbCommand(app)
                .execute(Arbiter.from(app)).get()).getValue();
        for (PushFilterItem filter : kept.get(PushFilter.Type.FOLDER)) {
            // Among the folder filters, only "Bills" is on. Each filter's title is the assertion
            // message, so a failure names the folder.
            assertEquals(filter.getTitle(), filter.getTitle().equals("Bills"), filter.getState());
        }
        // A view built afresh for the same position shows the box ticked, since it reads the
        // stored state.
        View shown = list.getAdapter().getView(bills, null, list);
        assertTrue(((CheckBox) shown.findViewById(R.id.checkbox)).isChecked());
    }
}
