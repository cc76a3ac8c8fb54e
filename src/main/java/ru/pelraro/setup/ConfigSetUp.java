/*
 * Creates the ConfigurationLocator service, applies its configuration to the application's
 * ResourceCache, and reapplies it on every update. The repository is built with a
 * DefaultConfigFactory. A listener on the main-thread executor reacts to each update by refreshing
 * the widget counter, running the configuration and reload commands, and reapplying resources.
 * After the service is set up, setUp notifies InitConfigurationRepoManager that the application
 * has started.
 */
package ru.pelraro.setup;

import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.DefaultConfigFactory;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cache.CacheSettingsApplier;
import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.data.cmd.imap.ImapFoldersCommand;
import ru.pelraro.logic.cmd.ApplyConfigurationCommand;
import ru.pelraro.logic.cmd.ReloadCommand;
import ru.pelraro.logic.content.DistributorStore;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.WidgetCounter;

public class ConfigSetUp extends ServiceSetup<ConfigurationLocator> {

    @Override
    public ConfigurationLocator createService(MailApplication application) {
        return createConfig(application);
    }

    protected ConfigSetUp() {
        super(ConfigurationLocator.class);
    }

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
        // Read only after super.setUp has run, then handed to InitConfigurationRepoManager
        // together with the application.
        ConfigurationLocator configLocator = application.getLocator().locate(ConfigurationLocator.class);
        application.getLocator().locate(InitConfigurationRepoManager.class).notifyApplicationInit(application, configLocator);
    }

    public ConfigurationLocator createConfig(MailApplication application) {
        ConfigurationLocator configLocator = new ConfigurationRepository(application, new DefaultConfigFactory(application));
        configLocator.getCommandCallbackFactory()
                .observe(CommandExecutors.mainThread(), new ConfigUpdateListener(application));
        // Applies the initial configuration immediately, so resources reflect it before any update
        // arrives.
        applyConfiguration(application, configLocator.getConfiguration());
        return configLocator;
    }

    /**
     * Resets the cache first so that overrides from a previous configuration do not linger. It
     * then applies the string and drawable overrides, the cache timeout and the cache on/off flag.
     */
    static void applyConfiguration(MailApplication application, Configuration configuration) {
        ResourceCache resources = application.getResources();
        resources.reset();
        resources.applyOverrides(configuration.getStringResources(), configuration.getDrawableResources());
        new CacheSettingsApplier(resources, true).apply(configuration.getCacheTimeout());
        if (configuration.isResourceCacheEnabled()) {
            resources.enableCache();
        } else {
            resources.disableCache();
        }
    }

    /**
     * Receives updates on the main-thread executor, as registered in createConfig.
     */
    private static class ConfigUpdateListener extends ConfigurationCallback {

        private final MailApplication application;

        public ConfigUpdateListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onConfigurationUpdated(Configuration configuration) {
            CommonDataManager manager = CommonDataManager.from(application);
            int unreadCount = manager.getTotalUnreadCount();
            WidgetCounter.update(application, unreadCount);
            Arbiter arbiter = Arbiter.from(application);
            new ApplyConfigurationCommand(application, configuration).execute(arbiter);
            new ReloadCommand(application).execute(arbiter);
            // TextUtils.isEmpty treats null and empty alike, so the folder command for all
            // profiles runs only when IMAP settings are present.
            if (!TextUtils.isEmpty(configuration.getImapSettings())) {
                new ImapFoldersCommand(application, manager.getAllProfiles()).execute(arbiter);
            }

            Locator.from(application).locate(DistributorStore.class).reportDistributor();
            // Resources are reapplied last, after the commands have been handed to the Arbiter and
            // the distributor has been reported.
            applyConfiguration(application, configuration);
        }
    }
}
