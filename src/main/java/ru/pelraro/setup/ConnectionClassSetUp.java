/*
 * Sets up connection-quality monitoring and the signal indicator. setUp registers a
 * ConnectionClassManagerImpl and a SignalIndicatorManager on the calling thread, then starts the
 * background task. That task attaches four quality listeners that share one
 * ConnectionClassMonitor, starts or stops monitoring from the current configuration and from each
 * update, and enables the indicator from a preference. Because the background work locates both
 * managers, they are registered before super.setUp starts it.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.util.connection_class.AverageConnectionListener;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionClassManagerImpl;
import ru.pelraro.util.connection_class.ConnectionClassMonitor;
import ru.pelraro.util.connection_class.ExcellentConnectionListener;
import ru.pelraro.util.connection_class.GoodConnectionListener;
import ru.pelraro.util.connection_class.PoorConnectionListener;
import ru.pelraro.util.signal_indicator.SignalIndicatorFactory;
import ru.pelraro.util.signal_indicator.SignalIndicatorManager;
import ru.pelraro.utils.Locator;

public class ConnectionClassSetUp extends BackgroundSetUp {

    @Override
    public void setUp(MailApplication application) {
        // Both registrations happen before the background task is started. Reversing the order
        // could let setUpInBackground look up the managers before they exist.
        registerConnectionClass(application);
        setUpSignalIndicator(application);
        super.setUp(application);
    }

    @Override
    public void setUpInBackground(MailApplication application) {
        setUpConnectionClassListeners(application);
        updateSignalIndicatorState(application);
    }

    private void registerConnectionClass(MailApplication application) {
        application.getLocator().register(ConnectionClassManager.class, new ConnectionClassManagerImpl(application));
    }

    private void setUpConnectionClassListeners(MailApplication application) {
        ConnectionClassMonitor monitor = new ConnectionClassMonitor(application);
        final GoodConnectionListener goodListener = new GoodConnectionListener(application, monitor);
        final AverageConnectionListener averageListener = new AverageConnectionListener(application, monitor);
        final PoorConnectionListener poorListener = new PoorConnectionListener(application, monitor);
        final ExcellentConnectionListener excellentListener = new ExcellentConnectionListener(application, monitor);
        // The cast relies on registerConnectionClass having registered a
        // ConnectionClassManagerImpl under this key.
        final ConnectionClassManagerImpl manager = (ConnectionClassManagerImpl) application.getLocator().locate(ConnectionClassManager.class);
        manager.setGoodListener(goodListener);
        manager.setAverageListener(averageListener);
        manager.setPoorListener(poorListener);
        manager.setExcellentListener(excellentListener);
        ConfigurationLocator configLocator = application.getLocator().locate(ConfigurationLocator.class);
        // Later updates arrive on the main-thread executor. The direct call below applies the
        // configuration that is already current.
        configLocator.getCommandCallbackFactory().observe(CommandExecutors.mainThread(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                updateConnectionClass(configuration, manager);
            }
        });
        updateConnectionClass(configLocator.getConfiguration(), manager);
    }

    /**
     * Monitoring runs only when the feature is enabled and the threshold is positive. For example,
     * enabled with a threshold of 0 stops monitoring.
     */
    private void updateConnectionClass(Configuration configuration, ConnectionClassManagerImpl manager) {
        if (configuration.isConnectionClassEnabled() && configuration.getConnectionClassThreshold() > 0) {
            manager.startMonitoring();
        } else {
            manager.stopMonitoring();
        }
    }

    private void setUpSignalIndicator(MailApplication application) {
        SignalIndicatorManager manager = new SignalIndicatorManager(application);
        // Only the COMPOSITE notifier is set, created by SignalIndicatorFactory for the same
        // notifier kind.
        manager.setNotifier(SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE,
                SignalIndicatorFactory.create(application, SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE));
        Locator.from(application).register(SignalIndicatorManager.class, manager);
    }

    private void updateSignalIndicatorState(MailApplication application) {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("is_signal_indicator", false);
        // Enabled only when SignalIndicatorManager.isSupported returns true and the
        // "is_signal_indicator" preference, which defaults to false, is true.
        Locator.from(application).locate(SignalIndicatorManager.class).setEnabled(SignalIndicatorManager.isSupported() && enabled);
    }
}
