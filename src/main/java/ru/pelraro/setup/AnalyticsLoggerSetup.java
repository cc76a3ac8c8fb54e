/*
 * Registers the shared AnalyticsLogger instance and keeps its properties in step with the app
 * configuration. createService hooks a listener onto InitConfigurationRepoManager and returns the
 * singleton. Once the configuration repository reports init, observeConfiguration subscribes to
 * configuration updates on the main-thread executor and rewrites the logger's keys on each update.
 */
package ru.pelraro.setup;

import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.util.analytics.logger.AnalyticsLogger;
import ru.pelraro.utils.Locator;

public class AnalyticsLoggerSetup extends ServiceSetup<AnalyticsLogger> {

    /**
     * Kept in a field so the object passed to addInitListener is this same listener; it forwards
     * the init event to observeConfiguration.
     */
    private final InitConfigurationRepoManager.InitListener analyticsConfigListener = new InitConfigurationRepoManager.InitListener() {
        @Override
        public void onInit(MailApplication app, ConfigurationLocator configLocator) {
            observeConfiguration(app, configLocator);
        }
    };

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public AnalyticsLogger createService(MailApplication app) {
        return createAnalyticsLogger(app);
    }

    AnalyticsLoggerSetup() {
        super(AnalyticsLogger.class);
    }

    public AnalyticsLogger createAnalyticsLogger(MailApplication app) {
        Locator locator = app.getLocator();
        locator.locate(InitConfigurationRepoManager.class).addInitListener(analyticsConfigListener);
        return AnalyticsLogger.getInstance();
    }

    private void observeConfiguration(MailApplication app, ConfigurationLocator configLocator) {
        // Looked up from the locator rather than through AnalyticsLogger.getInstance(), so it
        // relies on ServiceSetup.setUp having registered the returned instance before the init
        // callback arrives.
        final AnalyticsLogger analyticsLogger = app.getLocator().locate(AnalyticsLogger.class);
        configLocator.getCommandCallbackFactory().observe(CommandExecutors.mainThread(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                // Cleared first so keys from an earlier configuration do not linger: an update
                // with segment "A" followed by one with an empty segment leaves only
                // "behaviorname".
                analyticsLogger.clear();
                analyticsLogger.put("behaviorname", configuration.getBehaviorName());
                if (!TextUtils.isEmpty(configuration.getSegment())) {
                    analyticsLogger.put("_segment", configuration.getSegment());
                }
            }
        });
    }
}
