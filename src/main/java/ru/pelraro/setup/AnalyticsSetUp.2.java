/*
 * Provides the AnalyticsTracker2 service in two phases. createService returns a bare BaseTracker
 * at once and registers a ConfigLoadListener with InitConfigurationRepoManager. The real tracker
 * is built later, in initAnalytics. When the configuration loads and ReadinessTracker is already
 * ready, or when loading fails, initAnalytics runs straight away. When loading succeeds before
 * readiness, a DeferredInitCallback waits for onReady instead. initAnalytics assembles a
 * CompositeTracker of loggers, hands it with the earlier BaseTracker to AnalyticsInitCommand, and
 * then replaces the locator's AnalyticsTracker2 entry with the composite.
 */
package ru.pelraro.setup;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsTracker2;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.AnalyticsInitCommand;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.util.ApplicationStatsLogger;
import ru.pelraro.util.ReadinessTracker;
import ru.pelraro.util.SessionTracker;
import ru.pelraro.util.analytics.logger.AnalyticsLogger;
import ru.pelraro.util.analytics.logger.AppsFlyerEventLogger;
import ru.pelraro.util.analytics.logger.BaseTracker;
import ru.pelraro.util.analytics.logger.CompositeTracker;
import ru.pelraro.util.analytics.logger.ConfigAnalyticsLogger;
import ru.pelraro.util.analytics.logger.CounterAnalyticsLogger;
import ru.pelraro.util.analytics.logger.FirebaseEventLogger;
import ru.pelraro.util.analytics.logger.ListenerAnalyticsLogger;
import ru.pelraro.util.analytics.logger.SessionAnalyticsLogger;
import ru.pelraro.util.analytics.logger.StatisticsLogger;
import ru.pelraro.util.analytics.logger.radar.RadarAnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.mailapp.MailAppFactories;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SetUpApplicationEventAnalytics")
class AnalyticsSetUp extends ServiceSetup<AnalyticsTracker2> {

    private static final Log log = Log.getLog(AnalyticsSetUp.class);


    protected AnalyticsSetUp() {
        super(AnalyticsTracker2.class);
    }

    /**
     * Returns the placeholder tracker without waiting for configuration. The listener added here
     * is what later triggers initAnalytics.
     */
    public AnalyticsTracker2 createAnalyticsLogger(MailApplication application) {
        BaseTracker baseTracker = new BaseTracker();
        application.getLocator().locate(InitConfigurationRepoManager.class)
                .addLoadListener(new ConfigLoadListener(application));
        return baseTracker;
    }

    @Override
    public AnalyticsTracker2 createService(MailApplication application) {
        return createAnalyticsLogger(application);
    }

    protected void initAnalytics(Application application) {
        Locator locator = Locator.from(application);
        // Builds the composite around the located AnalyticsLogger. StatisticsLogger is added
        // whether or not analytics is enabled; the other loggers depend on addAnalyticsLoggers.
        CompositeTracker tracker = new CompositeTracker(locator.locate(AnalyticsLogger.class));
        tracker.addLogger(new StatisticsLogger());
        FlurryAgent.init(application.getApplicationContext(), "");
        log.i("Initialize FlurryAgent with FLURRY_ID : YOUR_FLURRY_API_KEY");
        // When this boolean preference is true (it defaults to false), fixed values are passed to
        // FlurryAgent.setLocation.
        if (PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAgent.setLocation(40, 74);
        }
        addAnalyticsLoggers(tracker, application);
        Arbiter arbiter = Arbiter.from(application);
        // The AnalyticsTracker2 lookup must come before the register call below. The cast expects
        // the entry still to hold a BaseTracker, which the command receives together with the new
        // composite.
        new AnalyticsInitCommand(tracker, (BaseTracker) locator.locate(AnalyticsTracker2.class)).execute(arbiter);
        locator.register(AnalyticsTracker2.class, tracker);
        // Session tracking starts only after the composite has been registered.
        SessionTracker.from(application).start();
    }

    protected void addRadarLogger(CompositeTracker tracker, Context context) {
        // Read once, from the configuration current when initAnalytics runs; later configuration
        // updates do not add or remove the Radar logger here.
        if (ConfigurationLocator.from(context).getConfiguration().isRadarEnabled()) {
            RadarAnalyticsLogger radarLogger = new RadarAnalyticsLogger(context);
            log.d("Radar analytic logger");
            tracker.addLogger(radarLogger);
        }
    }

    protected boolean isAnalyticsEnabled() {
        return MailAppFactories.ANALYTICS_ENABLED;
    }

    /**
     * When isAnalyticsEnabled returns false, nothing is added here, so StatisticsLogger is the
     * only logger this class adds.
     */
    protected void addAnalyticsLoggers(CompositeTracker tracker, Application application) {
        if (isAnalyticsEnabled()) {
            log.d("Add analytics loggers");
            addRadarLogger(tracker, application);
            tracker.addLogger(new SessionAnalyticsLogger(application));
            tracker.addLogger(new CounterAnalyticsLogger(application));
            tracker.addLogger(new AppsFlyerEventLogger(application));
            tracker.addLogger(new ApplicationStatsLogger(application));
            tracker.addLogger(new FirebaseEventLogger(FirebaseAnalytics.getInstance(application)));
            addConfigurationLogger(tracker, application);
            // Added last and given the composite itself, so it is constructed with every logger
            // above already in place.
            tracker.addLogger(new ListenerAnalyticsLogger(application, tracker));
        }
    }

    /**
     * Subscribes before adding the logger. On every configuration update, delivered on the
     * background executor, each key and value of getAnalyticsProperties is copied into the
     * logger's AnalyticsLogger through setProperty; an empty map changes nothing.
     */
    private void addConfigurationLogger(CompositeTracker tracker, Application application) {
        final ConfigAnalyticsLogger logger = new ConfigAnalyticsLogger(application);
        ConfigurationLocator
                .from(application)
                .getCommandCallbackFactory()
                .observe(CommandExecutors.background(), new ConfigurationCallback() {
                    @Override
                    public void onConfigurationUpdated(Configuration configuration) {
                        AnalyticsLogger analyticsLogger = logger.getAnalyticsLogger();
                        for (Map.Entry<String, String> entry : configuration.getAnalyticsProperties().entrySet()) {
                            analyticsLogger.setProperty(entry.getKey(), entry.getValue());
                        }
                    }
                });
        tracker.addLogger(logger);
    }

    /**
     * One-shot listener: both outcomes remove it from InitConfigurationRepoManager after handling,
     * so a later load notification does not reach it again.
     */
    private class ConfigLoadListener implements InitConfigurationRepoManager.LoadListener {

        private final MailApplication application;

        private ConfigLoadListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onConfigLoaded() {
            ReadinessTracker readinessTracker = application.getLocator().locate(ReadinessTracker.class);
            // If the app is not yet ready, initialization is handed to a DeferredInitCallback, and
            // this listener still unregisters right away.
            if (readinessTracker.isReady()) {
                log.d("Can init third party libraries on success load actual configuration");
                initAnalytics(application);
            } else {
                readinessTracker.addListener(new DeferredInitCallback(application));
            }
            unregister();
        }

        @Override
        public void onConfigLoadFailed() {
            // A failed load still initializes analytics, using whatever configuration is current.
            initAnalytics(application);
            unregister();
        }

        private void unregister() {
            application.getLocator().locate(InitConfigurationRepoManager.class).removeLoadListener(this);
        }
    }

    /**
     * Runs initAnalytics on readiness and then removes itself from ReadinessTracker, so this
     * registration fires only once.
     */
    private class DeferredInitCallback implements ReadinessTracker.ReadinessListener {

        private final MailApplication application;

        private DeferredInitCallback(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onReady() {
            initAnalytics(application);
            application.getLocator().locate(ReadinessTracker.class).removeListener(this);
        }
    }
}
