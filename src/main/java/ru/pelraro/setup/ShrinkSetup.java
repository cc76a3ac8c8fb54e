/*
 * Installs a ShrinkAlarmReceiver on the application and, in the background part, enables the
 * shrink scheduler when the shrink-alarm preference is on.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aol.mail.login.app.R;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;

class ShrinkSetup extends BackgroundSetUp {

    @Override
    public void setUp(MailApplication app) {
        // Assigned before BackgroundSetUp.setUp is called, so the receiver is in place before the
        // base step does its work.
        app.setShrinkAlarmReceiver(new ShrinkAlarmReceiver());
        super.setUp(app);
    }

    @Override
    public void setUpInBackground(MailApplication app) {
        if (isShrinkAlarmEnabled(app)) {
            app.enableShrinkScheduler();
        }
    }

    private boolean isShrinkAlarmEnabled(MailApplication app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A stored "db_shrink_alarm" value wins; with no stored value the
        // R.bool.db_shrink_alarm_enabled resource decides, so resource true and no key gives true.
        return preferences.getBoolean("db_shrink_alarm", app.getResources().getBoolean(R.bool.db_shrink_alarm_enabled));
    }
}
