/*
 * Message-view analytics events; each constant builds its own parameters and sends its own tracker
 * event. Both smart-reply constants share one name and one tracked event and differ only in the
 * "stage" parameter, while the scroll event sends no parameters. Every constant sends nothing when
 * the context is an AnalyticsContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;

public enum AnalyticEvent {
    MESSAGE_VIEW_SCROLL("MessageViewScroll") {
        @Override
        @Analytics
        public void sendEvent(Context context) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Tracking is skipped for an AnalyticsContext; the empty map is still passed to
            // trackEvent otherwise.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("MessageViewScroll_Event", params);
            }
        }
    },
    MESSAGE_VIEW_SMART_REPLY_SHOWN("MessageView_SmartReplyShown") {
        @Override
        @Analytics
        public void sendEvent(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("stage", "false");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("MessageView_SmartReplyShown_View", params);
            }
        }
    },
    MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN("MessageView_SmartReplyShown") {
        @Override
        @Analytics
        public void sendEvent(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("stage", "true");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("MessageView_SmartReplyShown_View", params);
            }
        }
    };

    private final String mName;

    private AnalyticEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract void sendEvent(Context activity);
}
