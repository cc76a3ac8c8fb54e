/*
 * A serializable listener contract: it receives an event with its parameters, reports the events
 * it has handled, and resets an event's state.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.Map;

public interface AnalyticsEventListener extends Serializable {
    void onAnalyticsEvent(AnalyticEvent event, Map<String, String> params);

    Map<String, String> getHandledAnalyticsEvents();

    void resetAnalyticsEventState(AnalyticEvent event, Map<String, String> params);
}
