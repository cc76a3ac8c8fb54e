/*
 * Builds the fixed, ordered list of start-up steps and runs each one against the application
 * object. Nothing is kept between calls: every call to steps() makes new step objects, and run()
 * walks them in list order on the calling thread.
 */
package ru.pelraro.setup;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.MailApplication;

/**
 * Runs the setup steps at the application's start, in an order that gives each step the services
 * it looks up.
 */
public final class SetUpRunner {

    /**
     * The class only has static members, so it is never instantiated.
     */
    private SetUpRunner() {
    }

    /**
     * Each call returns a new fixed-size list of new steps, so a caller can't reorder the steps
     * that run() will use.
     */
    static List<SetUpStep> steps() {
        // The explicit type argument makes the result a List<SetUpStep> whatever the concrete
        // classes of the elements are.
        return Arrays.<SetUpStep>asList(
                new ArbiterSetup(),
                new MailServicesSetup(),
                new SyncManagerSetup(),
                new AsyncTaskCheck(),
                new ServiceRegistrationSetup(),
                new CookieSetUp(),
                new DirectoryRepositorySetup(),
                new LoggingSetUp(),
                new StrictModeSetup(),
                new UdidSetup(),
                new AnalyticsTrackerSetup(),
                new AnalyticsSetup(),
                new CrashHandlerSetUp(),
                new SoundSetup(),
                new ReporterSetup(),
                new ResourceProviderSetUp(),
                new AvatarLoaderSetUp(),
                new StorageServiceSetup(),
                new DeviceInfoSetUp(),
                new ContentManagerSetUp(),
                new ContentHolderSetup(),
                new ContentServiceSetup(),
                new LogicInitializer(),
                new InitConfigurationSetUp(),
                new AnalyticsLoggerSetup(),
                new PlatesSetup(),
                new ConfigSetUp(),
                new ConfigObserverInitializer(),
                new AuthSetUp(),
                new SyncControllerSetup(),
                new DistributorSetUp(),
                new HockeyAppSetUp(),
                new AppStartStatisticsSetup(),
                new AppStartInitializer(),
                new StorageAnalyticsSetup(),
                new ShrinkSetup(),
                new RadarLogsSetup(),
                new WebViewClientFactorySetup(),
                new EventSetUp(),
                new SendMailServiceSetup(),
                new BadgeSetUp(),
                new PushTransportSetup(),
                new PushUpdaterSetup(),
                new PushTransportUpdateSetup(),
                new NotificationListenerSetup(),
                new SyncJobSetUp(),
                new UtilSetup(),
                new SubscriptionSetup(),
                new TutorialSetup()
        );
    }

    public static void run(MailApplication app) {
        // Steps run one at a time in list order. An exception from a step leaves run() at once, so
        // the later steps are not run.
        for (SetUpStep step : steps()) {
            step.setUp(app);
        }
    }
}
