package ru.pelraro.util.analytics;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.util.analytics.logger.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The analytics sink of this build: the outside analytics services are not used, the events are
 * written to the application's log, with the properties of {@link AnalyticsLogger}.
 */
@LogConfig(logLevel = Level.I, logTag = "AnalyticsEvents")
public class LocalAnalyticsSender implements AnalyticsSender {

    private static final Log LOG = Log.getLog(LocalAnalyticsSender.class);

    @Override
    public void trackEvent(String name, Map<String, String> params) {
        LOG.i(name + " " + params + " " + AnalyticsLogger.getInstance().getProperties());
    }

    @Override
    public void trackDetailedEvent(String name, Map<String, String> params) {
        LOG.i(name + " (detailed) " + params + " " + AnalyticsLogger.getInstance().getProperties());
    }
}
