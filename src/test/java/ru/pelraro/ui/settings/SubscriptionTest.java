/*
 * Drives the settings screen through Robolectric and clicks the list row whose preference key is
 * "subscription". Whatever activity that click started is then built as a SubscriptionActivity.
 * After the main looper runs, the test expects the no-active-subscriptions toast and the screen
 * finishing.
 */
package ru.pelraro.ui.settings;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import aol.mail.login.app.R;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen as the settings screen opens it: the app store has no paid
 * subscription, so the screen says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAPaidSubscriptionTheScreenSaysSoAndCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        // Preference keys are read at the same index as list rows, so the search relies on row i
        // showing top-level preference i of the screen.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("subscription".equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();

        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, next).setup().get();
        // Lets any work the screen posted during setup run before the toast text and the finishing
        // state are read.
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.no_active_subscriptions), ShadowToast.getTextOfLatestToast());
        assertTrue(subscription.isFinishing());
    }
}
