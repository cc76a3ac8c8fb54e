package ru.pelraro.ui.settings;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.SaveNewPushFilterItemsDbCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.fragments.settings.PushBaseSettingsActivity;
import ru.pelraro.fragments.settings.PushFilterSettingsActivity;
import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.util.push.ShowNotificationTask;
import ru.pelraro.data.cmd.database.CommandResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notification settings as the settings screen opens them: notifications are turned off and
 * stay so; a folder's push filter is switched on and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private static final String LOGIN = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = TestMailServer.start();
        MailboxContext mailbox = TestMailServer.signIn(app, server, LOGIN, "alice-pass");
        MailContentProvider.getDao(app, MailboxProfile.class).createOrUpdate(mailbox.getProfile());
        ((MailApplication) app).getDataManager().setCurrentProfile(mailbox.getProfile());
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            assertTrue(Arbiter.from(app).awaitIdle(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }

    private PushSettingsActivity openNotifications() throws InterruptedException {
        PushSettingsActivity screen = Robolectric.buildActivity(PushSettingsActivity.class,
                SettingsEntry.open("notifications")).setup().get();
        settle();
        return screen;
    }

    private static Switch pushSwitch(PushSettingsActivity screen) {
        return (Switch) screen.getListView().getAdapter().getView(0, null, screen.getListView());
    }

    @Test
    public void notificationsTurnedOffStaySo() throws Exception {
        PushSettingsActivity screen = openNotifications();
        Switch on = pushSwitch(screen);
        assertTrue(on.isChecked());

        on.performClick();

        assertFalse(PushBaseSettingsActivity.isPushEnabled(app));
        assertFalse(screen.findPreference("push").isEnabled());
        PushSettingsActivity again = openNotifications();
        assertFalse(pushSwitch(again).isChecked());
        // A new mail that a load stores now is not notified.
        ShowNotificationTask notifyNew = new ShowNotificationTask(app, LOGIN, 0);
        MailMessage mail = new MailMessage("1001", LOGIN, 0);
        mail.setSubject("Meeting moved");
        mail.setUnread(true);
        MailContentProvider.getDao(app, MailMessage.class).create(mail);
        notifyNew.run();
        assertEquals(0, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
    }

    @Test
    public void aFolderFilterSwitchedOnIsKept() throws Exception {
        // The filter of the account's Inbox, as the app keeps the folders' filters.
        new SaveNewPushFilterItemsDbCommand(app, Collections.singletonList(
                new PushFilterEntity(0L, PushFilter.Type.FOLDER, LOGIN, true, "Inbox"))).execute(Arbiter.from(app)).get();
        PushSettingsActivity screen = openNotifications();
        Intent filtersIntent = screen.findPreference("push_filtration_screen").getIntent();
        PushFilterSettingsActivity filters = Robolectric.buildActivity(PushFilterSettingsActivity.class, filtersIntent).setup().get();
        ListView list = (ListView) ((ViewGroup) filters.findViewById(android.R.id.content)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());

        row.performClick();
        settle();

        FilterAccessor kept = (FilterAccessor) ((CommandResult.Result<?, ?>) new LoadFiltersDbCommand(app)
                .execute(Arbiter.from(app)).get()).getValue();
        assertTrue(kept.get(PushFilter.Type.FOLDER).get(0).getState());
        View shown = list.getAdapter().getView(0, null, list);
        assertTrue(((CheckBox) shown.findViewById(R.id.checkbox)).isChecked());
    }
}
