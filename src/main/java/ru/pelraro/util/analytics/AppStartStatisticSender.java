package ru.pelraro.util.analytics;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.util.LifecycleHandler;

/**
 * Reports each start of the application into the foreground as the event "App_Start_Event",
 * with the activity it starts with.
 */
public class AppStartStatisticSender implements LifecycleHandler.LifecycleListener {

    @Override
    public void onAppForeground(Activity activity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("activity", activity.getClass().getSimpleName());
        AnalyticsTracker.from(activity).trackEvent("App_Start_Event", params);
    }
}
