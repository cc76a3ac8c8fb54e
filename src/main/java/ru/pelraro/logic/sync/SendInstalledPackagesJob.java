/*
 * Looks up each configured package in the package manager and sends a single analytics event that
 * maps every item's name to "true" or "false".
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.config.Configuration;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.safeutils.SafePackageManager;

/**
 * Reports which of the applications the configuration asks about are installed: the event
 * "Installed_Packages" with each item's name and "true" or "false".
 */
public class SendInstalledPackagesJob implements Job {

    private final List<Configuration.PackageCheckerItem> items;

    public SendInstalledPackagesJob(List<Configuration.PackageCheckerItem> items) {
        this.items = items;
    }

    @Override
    public boolean run(Context context) {
        SafePackageManager packageManager = SafePackageManager.from(context);
        // LinkedHashMap keeps the parameters in the configuration's order. Two items with the same
        // name leave only the later result.
        Map<String, String> params = new LinkedHashMap<>();
        for (Configuration.PackageCheckerItem item : items) {
            // A lookup that falls back to its null default counts as not installed. Flags 0 ask
            // for no extra package details.
            boolean installed = packageManager.getPackageInfo(item.getPackageName(), 0).withDefault(null).get() != null;
            params.put(item.getName(), String.valueOf(installed));
        }
        AnalyticsTracker.from(context).trackEvent("Installed_Packages", params);
        // The job reports done as soon as the event reaches the tracker, whatever the individual
        // results were.
        return true;
    }
}
