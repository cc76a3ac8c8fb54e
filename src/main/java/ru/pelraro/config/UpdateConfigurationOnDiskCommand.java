/*
 * Write-file command that stores a ConfigurationContent at the given path as its raw JSON text,
 * which the disk reader parses back.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.data.cmd.files.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateConfigurationOnDiskCommand")
public class UpdateConfigurationOnDiskCommand extends WriteFileCommand<ConfigurationContent> {

    public UpdateConfigurationOnDiskCommand(ConfigurationContent content, String fileName) {
        // The superclass takes the path first and the content second, the reverse of this
        // constructor's order.
        super(fileName, content);
    }

    @Override
    @Nullable
    protected String toFileContent(ConfigurationContent object) {
        return object.getRawJson();
    }
}
