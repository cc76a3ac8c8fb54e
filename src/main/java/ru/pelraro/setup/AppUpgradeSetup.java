/*
 * Background step that runs one-time upgrade work when the app reports it has been upgraded.
 * setUpInBackground stores the app, makes a SystemTimeSource to answer isUpgraded, runs
 * performUpgrade, and always clears the application's upgraded flag afterwards.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.dialogs.DialogsCleaner;
import ru.pelraro.ui.fragments.DataLoaderFactory;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.SystemTimeSource;
import ru.pelraro.util.TimeSource;

class AppUpgradeSetup extends BackgroundSetUp  {

    private MailApplication application;
    private TimeSource upgradeChecker;

    @Override
    public void setUpInBackground(MailApplication app) {
        application = app;

        upgradeChecker = new SystemTimeSource();

        try {
            performUpgrade();
        } finally {
            // Runs even when an upgrade action throws, so the upgraded flag is true only while
            // performUpgrade is running.
            clearUpgradeFlag();
        }
    }

    private void performUpgrade() {
        if (upgradeChecker.isUpgraded(application.getApplicationContext())) {
            application.setAppUpgraded(true);
            runUpgradeActions();

            // Reached only after every upgrade action returns; if one of them throws,
            // "app_version" is left unchanged.
            PreferenceManager.getDefaultSharedPreferences(application)
                    .edit().putLong("app_version", 26361L)
                    .apply();
        }
    }

    private void runUpgradeActions() {
        DialogsCleaner.clean(application);

        ReadActivity.reset(application);
        BaseSettingsActivity.applyDefaults(application, false);
        BaseSettingsActivity.resetSettings(application);
        BaseSettingsActivity.migrateSettings(application, false);

        DataLoaderFactory.clearCache(application);
        application.updatePushTransport();
    }

    private void clearUpgradeFlag() {
        application.setAppUpgraded(false);
    }
}
