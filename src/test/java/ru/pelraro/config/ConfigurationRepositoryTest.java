/*
 * Starts the app's configuration repository with a fake provider and checks the Configuration it
 * yields. The checks cover bundled values, fields replaced by JSON files written to disk, a server
 * answer applied and kept, parse errors reported as analytics events, and string resources that
 * override app strings. startConfiguration builds a ConfigurationRepository and registers it in
 * the app's Locator. It then reads the repository back through ConfigurationLocator.from. Tests
 * that load or apply configuration wait for the Arbiter to go idle and drain the main looper, so
 * that queued commands and posted callbacks finish before the assertions.
 */
package ru.pelraro.config;

import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.JsonConfigurationContent;
import ru.pelraro.config.source.ConfigCommandSource;
import ru.pelraro.config.source.EtalonConfigSource;
import ru.pelraro.config.source.LocalConfigSource;
import ru.pelraro.config.source.RbConfigSource;
import ru.pelraro.logic.cmd.ApplyConfigurationCommand;
import ru.pelraro.mailapp.ConfigurationParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configuration the running app gets: the bundled one, replaced field by field by the copies
 * on disk, then by what the config server sends. The server's source here answers with a given
 * configuration or with none.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationRepositoryTest {

    /**
     * Expected bundled update interval in milliseconds; 86400000 ms is 24 hours.
     */
    private static final long BUNDLED_UPDATE_INTERVAL = 86400000L;

    private static ConfigurationLocator startConfiguration(MailApplication app) {
        // Starts with a server that answers with nothing.
        return startConfiguration(app, null);
    }

    /**
     * @param serverJson what the config server answers with, as the segment (Omicron) type; null
     *                   when it gives nothing
     */
    private static ConfigurationLocator startConfiguration(final MailApplication app, final String serverJson) {
        // Default and segment sources both use the fake server command. There is no Rb source.
        // Local and etalon sources are the app's own LocalConfigSource and EtalonConfigSource.
        ConfigurationLocator locator = new ConfigurationRepository(app, new ConfigurationProvider() {
            @Override
            public ConfigCommandSource createDefaultSource() {
                return createSegmentSource(null, null);
            }

            @Override
            public ConfigCommandSource createSegmentSource(List<String> ids, String source) {
                return new ConfigCommandSource() {
                    @Override
                    public MailCommandBase createLoadCommand() {
                        return new MailCommandBase() {
                            @Override
                            protected Object onExecute(CommandContext context) {
                                // With no server JSON the load command returns null instead of a
                                // settings list.
                                if (serverJson == null) {
                                    return null;
                                }
                                ConfigurationSettingsList loaded = new ConfigurationSettingsList();
                                try {
                                    // Parses with a reporter that reports nothing and keeps both
                                    // the parsed content and the raw text under the OMICRON type.
                                    loaded.addSetting(ConfigurationType.OMICRON, new JsonConfigurationContent(
                                            new ConfigurationParser(new NoOpConfigErrorReporter())
                                                    .parse(new JSONObject(serverJson)), serverJson));
                                } catch (JSONException | RequiredFieldException e) {
                                    // JSON or required-field failures surface as an unchecked
                                    // exception from the command.
                                    throw new IllegalStateException(e);
                                }
                                return loaded;
                            }
                        };
                    }
                };
            }

            @Override
            public RbConfigSource createRbSource() {
                return null;
            }

            @Override
            public LocalConfigSource getLocalSource() {
                return new LocalConfigSource(app);
            }

            @Override
            public ConfigCommandSource getEtalonSource() {
                return new EtalonConfigSource(app);
            }
        });
        // The repository is registered first and then read back, so the locator returned is the
        // one the app will look up.
        Locator.from(app).register(ConfigurationLocator.class, locator);
        return ConfigurationLocator.from(app);
    }

    private static void storeOnDisk(Context context, ConfigurationType type, String json) throws IOException {
        // Writes to the path DirectoryRepository gives for the type's file name and creates any
        // missing parent directories.
        File file = new File(DirectoryRepository.from(context).getFilePath(type.getFileName()));
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
    }

    @Test
    public void startsWithTheBundledConfiguration() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

        Configuration configuration = startConfiguration(app).getConfiguration();

        assertEquals(BUNDLED_UPDATE_INTERVAL, configuration.getUpdateInterval());
        assertTrue(configuration.isPinEnabled());
    }

    @Test
    public void storedConfigurationReplacesTheBundledFields() throws IOException {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // Each stored type sets one field. A field neither file sets, such as search, is expected
        // to keep its bundled value.
        storeOnDisk(app, ConfigurationType.RB, "{\"pin_enabled\": false}");
        storeOnDisk(app, ConfigurationType.SETTINGS, "{\"update_interval\": 60000}");

        Configuration configuration = startConfiguration(app).getConfiguration();

        assertFalse(configuration.isPinEnabled());
        assertEquals(60000L, configuration.getUpdateInterval());
        assertTrue(configuration.isSearchEnabled());
    }

    @Test
    public void serverConfigurationIsAppliedAndKeptForTheNextStart() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        ConfigurationLocator locator = startConfiguration(app, "{\"pin_enabled\": false}");

        // Getting the callback factory starts the load from the server here. The looper is drained
        // both before and after the arbiter's wait, so callbacks posted at either stage run.
        locator.getCommandCallbackFactory().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(locator.getConfiguration().isPinEnabled());
        // A fresh repository whose server answers nothing still has pin disabled, which shows the
        // answer was stored for the next start.
        assertFalse(startConfiguration(app).getConfiguration().isPinEnabled());
    }

    @Test
    public void checkOfTheActualConfigurationSucceedsOnceTheServerAnswered() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        startConfiguration(app, "{}");

        // Waits up to five seconds for the server's answer. An empty JSON object still counts as
        // an answer.
        Object status = new CheckLoadActualConfigurationCommand(app, 5L, TimeUnit.SECONDS)
                .execute(Arbiter.from(app)).get();

        assertTrue(status instanceof CommandStatus.OK);
    }

    @Test
    public void badFieldIsReportedAndTheBundledValueKept() throws IOException {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // A string where a boolean belongs: the bundled true stays, and the error is recorded
        // under the field's full name.
        storeOnDisk(app, ConfigurationType.RB, "{\"pin_enabled\": \"no\"}");

        Configuration configuration = startConfiguration(app).getConfiguration();

        assertTrue(configuration.isPinEnabled());
        // The start's background jobs record events of their own meanwhile.
        AnalyticsTracker.Event error = null;
        for (AnalyticsTracker.Event event : AnalyticsTracker.from(app).getEvents()) {
            if (event.getName().equals("ConfigParsingError_Event")) {
                error = event;
            }
        }
        // error stays null, and this line throws, if no parsing error event was recorded.
        assertEquals("pin_enabled", error.getParams().get("field_full_name"));
    }

    @Test
    public void entryWithoutItsKeyRefusesTheStoredConfiguration() throws IOException {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // An entry missing its key makes the whole stored file refused, so even the valid
        // pin_enabled false is not applied.
        storeOnDisk(app, ConfigurationType.RB,
                "{\"pin_enabled\": false, \"string_resources\": [{\"value\": \"Inbox\"}]}");

        Configuration configuration = startConfiguration(app).getConfiguration();

        assertTrue(configuration.isPinEnabled());
    }

    @Test
    public void configurationTextReplacesTheAppsString() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        storeOnDisk(app, ConfigurationType.RB,
                "{\"string_resources\": [{\"key\": \"app_name\", \"value\": \"Server mail\"}]}");

        // Applying runs as an arbiter command. Once the arbiter is idle and the looper drained,
        // app_name is read back through the app's resources.
        new ApplyConfigurationCommand(app, startConfiguration(app).getConfiguration()).execute(Arbiter.from(app));
        assertTrue(Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Server mail", app.getResources().getString(aol.mail.login.app.R.string.app_name));
    }
}
