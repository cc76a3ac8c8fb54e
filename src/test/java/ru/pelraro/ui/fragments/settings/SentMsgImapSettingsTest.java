/*
 * Checks with Robolectric that the IMAP screen, reached from the main settings, lists a save-sent
 * checkbox only for IMAP profiles, and that toggling it is stored. setUp stores two profiles
 * through the content provider's DAO: one with the default transport and one switched to IMAP.
 * click finds a preference row by key, which the test uses both to reach the IMAP screen and to
 * toggle the checkbox. A second screen built from the same intent confirms the stored value.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "save sent mail" setting of IMAP accounts, as the settings screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SentMsgImapSettingsTest {

    /**
     * This profile is switched to IMAP in setUp, while the other login keeps the default transport
     * and so gets no checkbox.
     */
    private static final String IMAP = "carol@imap.localhost";
    private static final String HTTP = "alice@localhost";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MailContentProvider.getDao(app, MailboxProfile.class).createOrUpdate(new MailboxProfile(HTTP));
        MailContentProvider.getDao(app, MailboxProfile.class)
                .createOrUpdate(new MailboxProfile(IMAP).switchTransport(MailboxProfile.TransportType.IMAP));
    }

    private static void click(PreferenceActivity screen, String key) {
        ListView entries = screen.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            Object item = entries.getAdapter().getItem(i);
            // Matches rows by the adapter item's preference key rather than by position. It stops
            // at the first match, and the test fails when no row carries the key.
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void theCheckboxOfAnImapAccountIsKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "imap");
        Intent next = shadowOf(settings).getNextStartedActivity();
        SentMsgImapSettingsActivity imap = Robolectric.buildActivity(SentMsgImapSettingsActivity.class, next).setup().get();

        assertNull(imap.findPreference(SentMsgImapSettingsActivity.getSaveSentKey(HTTP)));
        assertNotNull(imap.findPreference(SentMsgImapSettingsActivity.getSaveSentKey(IMAP)));
        // Saving sent mail starts enabled for the IMAP account before any click.
        assertTrue(SentMsgImapSettingsActivity.isSaveSentEnabled(app, IMAP));

        click(imap, SentMsgImapSettingsActivity.getSaveSentKey(IMAP));

        assertFalse(SentMsgImapSettingsActivity.isSaveSentEnabled(app, IMAP));
        // A fresh screen reads the stored value, so its unchecked box shows the change was
        // persisted, not just held by the first screen.
        SentMsgImapSettingsActivity again = Robolectric.buildActivity(SentMsgImapSettingsActivity.class, next).setup().get();
        assertEquals(false, ((android.preference.CheckBoxPreference) again.findPreference(
                SentMsgImapSettingsActivity.getSaveSentKey(IMAP))).isChecked());
    }
}
