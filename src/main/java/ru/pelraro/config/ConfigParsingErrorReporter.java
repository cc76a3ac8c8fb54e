/*
 * Reports a configuration field that failed to parse as the analytics event
 * ConfigParsingError_Event, carrying the field's full name, the reason and the action taken. The
 * event goes to the AnalyticsTracker of the stored context, and is skipped when that context is
 * itself an AnalyticsContext.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailapp.ConfigErrorListener;

public class ConfigParsingErrorReporter implements ConfigErrorListener {

    private Context context;

    public ConfigParsingErrorReporter(Context context) {
        this.context = context;
    }

    @Override
    @Analytics
    public void reportParsingError(String fullFieldName, String reason, String actionTaken) {
        Context context = getContext();
        Map<String, String> data = new LinkedHashMap<>();
        // String.valueOf turns a null argument into the text "null", so no map value is null, and
        // LinkedHashMap keeps the three keys in insertion order.
        data.put("field_full_name", String.valueOf(fullFieldName));
        data.put("reason", String.valueOf(reason));
        data.put("action_taken", String.valueOf(actionTaken));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("ConfigParsingError_Event", data);
        }
    }

    public Context getContext() {
        return context;
    }
}
