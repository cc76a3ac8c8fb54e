/*
 * Gives each crash report a description: the lines of the located LogSnapshotProvider, one per
 * line.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.text.TextUtils;

import net.hockeyapp.android.CrashManagerListener;

import ru.pelraro.util.LogSnapshotProvider;
import ru.pelraro.utils.Locator;

/**
 * Attaches the latest lines of the application's log to a crash report.
 */
public class HockeyAppListener extends CrashManagerListener {

    private final Context context;

    public HockeyAppListener(Context context) {
        // Keeps the application context, so a listener made from a screen does not hold on to that
        // screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getDescription() {
        return TextUtils.join("\n", Locator.from(context).locate(LogSnapshotProvider.class).getLines());
    }
}
