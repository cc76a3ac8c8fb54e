/*
 * Reads configuration files from disk as one composite command. The constructor queues one read
 * command per configuration type and remembers which type each file path belongs to. As each read
 * finishes, onExecuteCommand looks up the type by path and appends the parsed content to a shared
 * ConfigurationSettingsList, which it exposes as this command's result. Types whose read yields
 * null are skipped, so the list can hold fewer entries than the types requested.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.DirectoryRepository;

public class ConfigurationDiskLoader extends MailCommandBase {

    private final ConfigurationSettingsList result = new ConfigurationSettingsList();
    /**
     * Maps each file path back to its type, because a finished read command carries only its path;
     * two types that share a file name collapse into one key.
     */
    private final Map<String, ConfigurationType> commandsByName = new HashMap<>(3);

    public ConfigurationDiskLoader(Context context) {
        // By default three types are read: SETTINGS, RB and OMICRON.
        this(context, Arrays.asList(ConfigurationType.SETTINGS,
                ConfigurationType.RB, ConfigurationType.OMICRON));
    }

    public ConfigurationDiskLoader(Context context, List<ConfigurationType> types) {
        for (ConfigurationType type : types) {
            final String fileName = buildFilePath(context, type);
            commandsByName.put(fileName, type);
            addCommand(new ReadConfigurationFromDiskCommand(context, fileName));
        }
    }

    private String buildFilePath(Context context, ConfigurationType type) {
        return DirectoryRepository.from(context)
                .getFilePath(type.getFileName());
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        R commandResult = super.onExecuteCommand(command, context);
        if (command instanceof ReadConfigurationFromDiskCommand) {
            if (command.getResult() != null) {
                // The command's params are used as the key, matching the file paths stored in the
                // constructor; an unknown path gives null and the content is dropped.
                final ConfigurationType type = commandsByName.get(((ReadConfigurationFromDiskCommand) command).getParams());
                if (type != null) {
                    result.addSetting(type, (ConfigurationContent) ((ReadConfigurationFromDiskCommand) command).getResult());
                    // The same list object is set again after every successful read, so the result
                    // grows as the reads complete.
                    setResult(result);
                }
            }
        }
        return commandResult;
    }
}
