package ru.pelraro;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;

import ru.pelraro.ui.fragments.settings.SettingsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens an entry of the settings screen as a user does: taps it, and gives the screen it starts.
 */
public final class SettingsEntry {

    private SettingsEntry() {
    }

    public static Intent open(String key) {
        return open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), key);
    }

    public static Intent open(SettingsActivity settings, String key) {
        ListView entries = settings.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (key.equals(settings.getPreferenceScreen().getPreference(i).getKey())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        return shadowOf(settings).getNextStartedActivity();
    }
}
