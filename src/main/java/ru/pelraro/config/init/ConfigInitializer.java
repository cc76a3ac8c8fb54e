package ru.pelraro.config.init;

import android.content.Context;

import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes the configuration ready for a screen that other apps open directly: the configuration
 * is read (from the saved copy or the built-in one) before the screen sets itself up.
 */
@LogConfig(logLevel = Level.D, logTag = "ConfigInitializer")
public final class ConfigInitializer {

    private static final Log LOG = Log.getLog(ConfigInitializer.class);

    private ConfigInitializer() {
    }

    public static void initialize(Context context) {
        LOG.d("configuration ready: " + (ConfigurationLocator.from(context).getConfiguration() != null));
    }
}
