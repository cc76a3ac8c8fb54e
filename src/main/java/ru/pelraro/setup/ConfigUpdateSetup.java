/*
 * Watches configuration updates on the main-thread executor and, whenever an update has config
 * sync enabled, runs a ConfigSyncTask over a fresh ConfigSyncSource and ConfigSyncStore. Nothing
 * is cached between updates.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.sync.ConfigSyncSource;
import ru.pelraro.config.sync.ConfigSyncStore;
import ru.pelraro.config.sync.ConfigSyncTask;
import ru.pelraro.mailbox.cmd.CommandExecutors;

public class ConfigUpdateSetup implements SetUpStep {
    @Override
    public void setUp(final MailApplication app) {
        ConfigurationLocator.from(app).getCommandCallbackFactory().observe(CommandExecutors.mainThread(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                // Checked on every update, so a later configuration with sync disabled stops
                // further runs; nothing already run is undone.
                if (configuration.isConfigSyncEnabled()) {
                    ConfigSyncSource syncSource = new ConfigSyncSource(app.getApplicationContext());
                    ConfigSyncStore syncDestination = new ConfigSyncStore(app.getApplicationContext());
                    ConfigSyncTask task = new ConfigSyncTask(app.getApplicationContext(), syncSource, syncDestination);
                    // Called directly, so the task runs on the thread the callback is delivered
                    // on, here the main-thread executor.
                    task.run();
                }
            }
        });
    }
}
