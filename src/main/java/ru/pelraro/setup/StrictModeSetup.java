/*
 * Sets a StrictMode thread policy when its guard holds, and defines the listener that decides
 * which thread violations are tolerated. The policy detects everything and logs it. Outside
 * production mode any violation also kills the process. In production with the violation listener
 * enabled, violations go to ThreadViolationListener, which logs a fixed set of known disk and Play
 * services cases and throws for all others.
 */
package ru.pelraro.setup;

import android.os.Build.VERSION_CODES;
import android.os.StrictMode;
import android.os.strictmode.CustomViolation;
import android.os.strictmode.DiskReadViolation;
import android.os.strictmode.DiskWriteViolation;
import android.os.strictmode.Violation;
import android.support.annotation.RequiresApi;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.sdk.AuthSdkListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StrictModeUtils;

@LogConfig(logLevel = Level.D, logTag = "SetUpStrictMode")
class StrictModeSetup implements SetUpStep{

    private static final Log LOG = Log.getLog(StrictModeSetup.class);

    @Override
    public void setUp(MailApplication app) {
        if ("release".equals("mailUiTest")) {
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
            if (!StrictModeUtils.isProductionMode()) {
                builder.penaltyDeath();
            } else if (StrictModeUtils.isViolationListenerEnabled()) {
                ThreadViolationListener sharedPreferencesViolation = new ThreadViolationListener();
                AuthSdkListener authSdkViolation = new AuthSdkListener();
                // Per the platform signature penaltyListener(Executor, OnThreadViolationListener),
                // authSdkViolation is the executor on which sharedPreferencesViolation is invoked.
                builder.penaltyListener(authSdkViolation, sharedPreferencesViolation);
            }
            StrictMode.setThreadPolicy(builder.build());
        }
    }

    /**
     * Requires API 28 because OnThreadViolationListener and the Violation classes were added at
     * that level.
     */
    @RequiresApi(api = VERSION_CODES.P)
    private static class ThreadViolationListener implements StrictMode.OnThreadViolationListener {
        @Override
        public void onThreadViolation(Violation v) {
            String stackTrace = android.util.Log.getStackTraceString(v);
            // Disk reads and writes are tolerated only when the trace matches one of the
            // substrings below; a DiskReadViolation whose trace contains "SharedPreferences"
            // matches "SharedPreference" and is logged and returned. Matching is plain substring
            // search.
            if (v instanceof DiskReadViolation || v instanceof  DiskWriteViolation) {
                if (stackTrace.contains("SharedPreference")
                        || stackTrace.contains("accounts.AccountsDb")
                        || stackTrace.contains("getExternalCacheDir")
                        || stackTrace.contains("com.google.android.gms")
                        || stackTrace.contains("loaders.AsyncExecutor.<init>")
                        || stackTrace.contains("ru.pelraro.widget.PhoneEditor.<init>")
                        || stackTrace.contains("com.android.webview.chromium.WebViewDatabaseAdapter.clearHttpAuthUsernamePassword")
                        || stackTrace.contains("ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory.getNewBodyHtml")
                        || stackTrace.contains("ru.pelraro.ui.writemail.SharingActivity")) {
                    LOG.e(stackTrace);
                    return;
                }
            } else if (v instanceof CustomViolation && stackTrace.contains("com.google.android.gms")) {
                LOG.e(stackTrace);
                return;
            }
            // Every other case ends here with the violation as cause: an unmatched disk violation,
            // a CustomViolation outside the Play services check, or any other violation type.
            throw new RuntimeException("StrictMode ThreadPolicy violation. You must perform task in the background thread.", v);
        }
    }
}
