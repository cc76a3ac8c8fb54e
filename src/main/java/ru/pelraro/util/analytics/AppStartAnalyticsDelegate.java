/*
 * Each public method maps one step of a send to an action name, and attempts and errors also get a
 * reason taken from an enum. track builds the parameters and sends one event through the tracker.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Reports how sending the app-start statistics goes, as the event "AppStartStat_Action".
 */
public class AppStartAnalyticsDelegate {

    public enum SendReason {
        INITIAL,
        RETRY
    }

    public enum ErrorReason {
        ERROR,
        CANCELLED,
        EXCEPTION,
        RETRY_LIMIT
    }

    private final Context context;

    public AppStartAnalyticsDelegate(Context context) {
        this.context = context;
    }

    public void onSendAttempt(SendReason reason) {
        track("send", reason.name());
    }

    public void onSendSkipped() {
        track("skipped", null);
    }

    public void onSendSuccess() {
        track("success", null);
    }

    public void onSendError(ErrorReason reason) {
        track("error", reason.name());
    }

    private void track(String action, String reason) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action);
        if (reason != null) {
            // Enum names are lowercased, so RETRY_LIMIT becomes "retry_limit". The skipped and
            // success actions carry no reason key at all.
            params.put("reason", reason.toLowerCase());
        }
        AnalyticsTracker.from(context).trackEvent("AppStartStat_Action", params);
    }
}
