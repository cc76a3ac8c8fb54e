package ru.pelraro.config;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Waits, at most the given time, for the configuration update to end; OK when the actual
 * configuration was loaded, else ERROR. The data manager's name for
 * {@link CheckLoadActualConfigurationCommand}.
 */
public class ConfigUpdateCommand extends CheckLoadActualConfigurationCommand {

    public ConfigUpdateCommand(Context context, long timeout, TimeUnit timeUnit) {
        super(context, timeout, timeUnit);
    }
}
