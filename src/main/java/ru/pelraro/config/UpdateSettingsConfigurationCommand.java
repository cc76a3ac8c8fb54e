/*
 * Writes a settings string, unchanged, to a destination through SaveToFileCommand.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import ru.pelraro.data.cmd.disk.SaveToFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateSettingsConfigurationOnDiskCommand")
public class UpdateSettingsConfigurationCommand extends SaveToFileCommand<String> {

    public UpdateSettingsConfigurationCommand(String destination, String value) {
        // The superclass takes the value first and the destination second, the reverse of this
        // constructor's order.
        super(value, destination);
    }

    @Nullable
    @Override
    protected String serialize(String param) {
        return param;
    }
}
