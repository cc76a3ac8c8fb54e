package net.hockeyapp.android;

/**
 * Stands in for HockeyApp's crash manager listener (HockeySDK), which this build does not have:
 * crash reports are not sent anywhere.
 */
public abstract class CrashManagerListener {

    /**
     * The text attached to a crash report.
     */
    public String getDescription() {
        return null;
    }
}
