/*
 * Holds the app's current configuration and refreshes it from a server. The constructor loads the
 * bundled etalon configuration and the locally saved one, then uses local first, etalon second and
 * a default last. If an update is due, it starts a server load whose result is observed on the
 * main thread, made current and saved locally. A successful save stores the configuration's update
 * time in shared preferences. Settings from several typed contents are combined by priority, and
 * the settings merged from the etalon load are merged in after each local or server set. Callers
 * read the configuration and the load observable through the two getters.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ResultObserver;
import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.logic.plates.PlatesConfigImpl;
import ru.pelraro.mailapp.ConfigurationSettings;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.mailbox.cmd.MapFunction;
import ru.pelraro.util.SystemTimeSource;
import ru.pelraro.util.TimeSource;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ReportExtras;

@LogConfig(logLevel = Level.D, logTag = "ConfigurationRepository")
public class ConfigurationRepository extends ConfigurationLocator {

    private static final Log LOG = Log.getLog(ConfigurationRepository.class);

    /**
     * Shared-preferences key for the last successful configuration request time;
     * getLastRequestTime returns -1 while it is absent.
     */
    private static final String PREFS_KEY_LAST_CONFIG_REQUEST = "prefs_key_last_configuration_request";

    private final Context context;

    private final ConfigurationProvider dataSource;
    private final Arbiter arbiter;
    private final TimeSource timeSource;

    /**
     * Both fields are volatile because the server callback replaces them on the main thread while
     * the getters may read them from other threads.
     */
    private volatile Configuration currentConfiguration;
    private volatile CommandObservable<CommandStatus<Configuration>> configurationCommand;

    /**
     * Written by the etalon load mapper and read by the local and server mappers; it stays null
     * when the etalon load produces no settings list.
     */
    private ConfigurationSettings mergedSettings;

    public ConfigurationRepository(Context context, ConfigurationProvider dataSource) {
        this(context, dataSource, new SystemTimeSource());
    }

    ConfigurationRepository(Context context, ConfigurationProvider dataSource, TimeSource timeSource) {
        // The application context is kept so that the repository isn't tied to the lifetime of the
        // context passed in.
        this.context = context.getApplicationContext();
        this.dataSource = dataSource;
        this.arbiter = Arbiter.from(this.context);
        this.timeSource = timeSource;
        // loadInitialConfiguration always returns a configuration, with the default as its last
        // fallback, so the getters have a value before any server load starts.
        Configuration configuration = loadInitialConfiguration();
        setConfiguration(configuration);
        if (isUpdateNeeded(configuration)) {
            // Resets the stored time to 0, so the next start sees an outdated local configuration
            // until a successful save writes the new update time.
            setLastRequestTime(this.context, 0L);
            // The previous configuration URLs and signature are passed to the segment source; the
            // observable must be assigned before observeConfigurationUpdates reads the field.
            setConfigurationCommand(loadConfigurationFromServer(new ArrayList<>(configuration.getConfigurationUrls().values()), configuration.getConfigurationSign()));
            observeConfigurationUpdates();
        } else {
            // With no update due, observers get an already-completed OK status that wraps the
            // current configuration.
            configurationCommand = new CompletedObservable<>(new CommandStatus.OK<>(currentConfiguration));
        }
    }

    /**
     * Returns -1 when no request time has been stored yet.
     */
    public static long getLastRequestTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_KEY_LAST_CONFIG_REQUEST, -1L);
    }

    public static void setLastRequestTime(Context context, long time) {
        // apply writes to disk asynchronously, but later reads through the same preferences object
        // see the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREFS_KEY_LAST_CONFIG_REQUEST, time).apply();
    }

    /**
     * The etalon is loaded first even when a local copy exists, because loading it sets
     * mergedSettings, which the local mapper merges in.
     */
    private Configuration loadInitialConfiguration() {
        Configuration etalonConfig = loadEtalonConfiguration();
        Configuration localConfig = loadLocalConfiguration();
        if (localConfig != null) {
            return localConfig;
        }
        if (etalonConfig != null) {
            return etalonConfig;
        }
        return ConfigurationImpl.createDefault(
                PlatesConfigImpl.from(context));
    }

    private Configuration loadLocalConfiguration() {
        try {
            // Waits at most one second. On timeout, interruption or failure it logs and returns
            // null, so the etalon or the default is used instead.
            return (Configuration) dataSource.getLocalSource()
                    .createLoadCommand().execute(arbiter)
                    .map(new MapFunction() {
                        @Override
                        public Object apply(@NonNull Object object) {
                            if (object instanceof ConfigurationSettingsList) {
                                ConfigurationSettingsList settings = (ConfigurationSettingsList) object;
                                ConfigurationImpl configuration = new ConfigurationImpl(
                                        mergeSettings(settings.getSettings(), mergedSettings),
                                        settings.getSettings(),
                                        PlatesConfigImpl.from(context));
                                // Uses the stored request time, or -1 if none, so the update check
                                // compares against that value plus the update interval.
                                configuration.setLastUpdateTime(getLastRequestTime(context));
                                return configuration;
                            }
                            if (object instanceof CommandStatus.ERROR
                                    || object instanceof CommandStatus.CANCELLED) {
                                // Error and cancel statuses are reported; any other non-list
                                // result just maps to null.
                                reportError((CommandStatus) object, "Unable to load local configuration");
                            }
                            return null;
                        }
                    })
                    .get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Restores the interrupt flag that the caught exception cleared.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.e("Unable to load local configuration", e);
        }
        return null;
    }

    /**
     * Sorts the given list in place by ascending type priority, merges each non-null settings
     * object in that order into a new ConfigurationSettings, and then merges currentSettings last.
     * For example, priorities 2 and 1 are merged as 1, then 2, then the current settings.
     * Collections.sort is stable, so entries with equal priority keep their original order.
     */
    public static ConfigurationSettings mergeSettings(List<Pair<ConfigurationType, ConfigurationContent>> typesList,
                                                      @Nullable ConfigurationSettings currentSettings) {
        ConfigurationSettings loadedSettings = new ConfigurationSettings();
        Collections.sort(typesList, new Comparator<Pair<ConfigurationType, ConfigurationContent>>() {
            @Override
            public int compare(Pair<ConfigurationType, ConfigurationContent> lhs, Pair<ConfigurationType, ConfigurationContent> rhs) {
                if (lhs.first.getPriority() == rhs.first.getPriority()) {
                    return 0;
                }
                return lhs.first.getPriority() < rhs.first.getPriority() ? -1 : 1;
            }
        });
        for (Pair<ConfigurationType, ConfigurationContent> entry : typesList) {
            // Null contents are skipped; loadMissingTypes can add these when a local read fails.
            if (entry.second != null && entry.second.getSettings() != null) {
                loadedSettings.merge(entry.second.getSettings());
            }
        }
        if (currentSettings != null) {
            loadedSettings.merge(currentSettings);
        }
        return loadedSettings;
    }

    private Configuration loadEtalonConfiguration() {
        try {
            // get() has no timeout here, so construction blocks until the etalon command
            // completes.
            return (Configuration) dataSource.getEtalonSource()
                    .createLoadCommand().execute(arbiter)
                    .map(new MapFunction() {
                        @Override
                        public Object apply(@NonNull Object object) {
                            if (object instanceof ConfigurationSettingsList) {
                                ConfigurationSettingsList settings = (ConfigurationSettingsList) object;
                                // Side effect: stores the etalon-only merge for the later local
                                // and server merges.
                                mergedSettings = mergeSettings(settings.getSettings(), null);
                                ConfigurationImpl configuration = new ConfigurationImpl(
                                        mergedSettings,
                                        settings.getSettings(),
                                        PlatesConfigImpl.from(context));
                                // An etalon configuration gets update time 0, so it counts as due
                                // once the update interval alone is less than the current time.
                                configuration.setLastUpdateTime(0);
                                return configuration;
                            }
                            if (object instanceof CommandStatus.ERROR
                                    || object instanceof CommandStatus.CANCELLED) {
                                reportError((CommandStatus) object, "Unable to load etalon configuration");
                            }
                            return null;
                        }
                    })
                    .get();

        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.e("Unable to load etalon configuration", e);
            // Unlike a failed local load, which is only logged, a failed etalon load is also sent
            // to the error reporter.
            new ErrorReporter(context)
                    .report("Unable to load etalon configuration", e, ReportExtras.from(context));
            return null;
        }
    }

    private void reportError(@NonNull CommandStatus commandStatus, String msg) {
        // Only Exception payloads are reported; an IllegalStateException thrown while reading the
        // status data is logged instead of propagated.
        try {
            if (commandStatus.getData() instanceof Exception) {
                new ErrorReporter(context).report(msg, (Exception) commandStatus.getData(), ReportExtras.from(context));
            }
        } catch (IllegalStateException e) {
            LOG.e("Data in result null", e);
        }
    }

    private boolean isUpdateNeeded(Configuration configuration) {
        // The time source can force an update; otherwise the wall clock decides. For example, last
        // update 1000, interval 500 and now 1600 give 1500 < 1600, so an update is needed.
        long now = System.currentTimeMillis();
        return timeSource.isUpdateRequired(context)
                || configuration.getLastUpdateTime() + configuration.getUpdateInterval() < now;
    }

    private CommandObservable<CommandStatus<Configuration>> loadConfigurationFromServer(List<String> prevUrl, String prevSign) {
        // Two mapping stages: the first fills in downloadable types absent from the server answer,
        // and the second turns the completed list into an OK or ERROR status.
        return dataSource.createSegmentSource(prevUrl, prevSign)
                .createLoadCommand().execute(arbiter)
                .map(new MapFunction() {
                    @Override
                    public Object apply(@NonNull Object object) {
                        if (object instanceof ConfigurationSettingsList) {
                            // Adds entries to the list in place, so the next stage sees the
                            // completed list.
                            loadMissingTypes(((ConfigurationSettingsList) object));
                        }
                        return object;
                    }
                })
                .map(new MapFunction() {
                    @Override
                    public Object apply(@NonNull Object object) {
                        if (object instanceof ConfigurationSettingsList) {
                            ConfigurationSettingsList settings = (ConfigurationSettingsList) object;
                            ConfigurationSettings mergedSettingsTemp = mergeSettings(settings.getSettings(), mergedSettings);
                            ConfigurationImpl config = new ConfigurationImpl(
                                    mergedSettingsTemp,
                                    settings.getSettings(),
                                    PlatesConfigImpl.from(context));
                            // Stamped with the current time; after a successful local save this
                            // value becomes the stored request time.
                            config.setLastUpdateTime(System.currentTimeMillis());
                            return new CommandStatus.OK<>(config);
                        }
                        if (object instanceof CommandStatus.ERROR
                                || object instanceof CommandStatus.CANCELLED) {
                            reportError((CommandStatus) object, "Unable to load configuration from server");
                        }
                        // Any result that is not a settings list ends as an ERROR status, so
                        // observers never receive null.
                        return new CommandStatus.ERROR();
                    }
                });
    }

    // Downloadable types missing from the server answer are taken from the local copies.
    private void loadMissingTypes(ConfigurationSettingsList configurationSettings) {
        // Each missing downloadable type costs one blocking local read; when that read fails, a
        // null content is added, and mergeSettings later skips it.
        for (ConfigurationType type : ConfigurationType.values()) {
            if (type.isDownloadable()) {
                if (!containsType(configurationSettings.getSettings(), type)) {
                    ConfigurationContent localType = loadLocalType(type);
                    configurationSettings.addSetting(type, localType);
                }
            }
        }
    }

    private boolean containsType(List<Pair<ConfigurationType, ConfigurationContent>> typesList, ConfigurationType type) {
        for (Pair<ConfigurationType, ConfigurationContent> localType : typesList) {
            if (localType.first == type) {
                return true;
            }
        }
        return false;
    }

    private ConfigurationContent loadLocalType(ConfigurationType type) {
        LOG.d("Loading local configuration for " + type);
        try {
            ConfigurationSettingsList localSettingsList = (ConfigurationSettingsList) dataSource.getLocalSource()
                    .createLoadTypesCommand(Collections.singletonList(type))
                    .execute(arbiter).get();
            // Takes the first entry of the single-type load. An empty list, a failed cast or a
            // failed command throws, is caught below, and gives null.
            return localSettingsList.getSettings().get(0).second;
        } catch (Exception e) {
            LOG.w("Loading local configuration for " + type + " failed", e);
        }
        return null;
    }

    private void observeConfigurationUpdates() {
        // Callbacks run on the main thread through CommandExecutors.mainThread().
        configurationCommand.observe(CommandExecutors.mainThread(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(final Configuration configuration) {
                // The new configuration becomes current before saving, so getConfiguration returns
                // it even if the save fails.
                currentConfiguration = configuration;
                dataSource.getLocalSource().createSaveCommand(configuration.getConfigurationPairs()).execute(arbiter)
                        .observe(CommandExecutors.mainThread(), new ResultObserver<Object>() {
                            @Override
                            public void onDone(Object o) {
                                // Only a Boolean true from the save records the time, which leaves
                                // the stored time at 0 after a failed save.
                                if (o instanceof Boolean && (Boolean) o) {
                                    setLastRequestTime(context, configuration.getLastUpdateTime());
                                }
                            }
                        });
            }
        });
    }

    @Override
    @NonNull
    public Configuration getConfiguration() {
        // Non-null because the constructor assigns the result of loadInitialConfiguration before
        // returning.
        return currentConfiguration;
    }

    @NonNull
    @Override
    public CommandObservable<CommandStatus<Configuration>> getCommandCallbackFactory() {
        return configurationCommand;
    }

    private void setConfiguration(Configuration configuration) {
        this.currentConfiguration = configuration;
    }

    private void setConfigurationCommand(CommandObservable<CommandStatus<Configuration>> configurationCommand) {
        this.configurationCommand = configurationCommand;
    }
}
