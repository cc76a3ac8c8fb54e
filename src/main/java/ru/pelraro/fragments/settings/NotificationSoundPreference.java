package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The choice of the new-mail sound: one of the app's sounds, a sound file or none (the values are
 * the names of {@link ru.pelraro.util.push.NotificationSound.Sound}); the chosen one is its
 * summary.
 */
public class NotificationSoundPreference extends ListPreference {

    public NotificationSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(getEntry());
    }
}
