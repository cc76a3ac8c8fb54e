/*
 * Writes configuration contents to disk as one composite command and reports whether every type
 * was written. The constructor maps each type to its file path and queues one write command per
 * pair. After each write that returns a non-null result, onExecuteCommand finds the type by path,
 * records it if the result is true, and sets the result to whether every mapped type is recorded.
 * With two types, the first success gives false and the second gives true.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.data.cmd.files.WriteFileCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.DirectoryRepository;

public class ConfigurationDiskUpdater extends MailCommandBase {

    /**
     * Maps each type to its path; a duplicate type in the input keeps only the later path, though
     * both write commands stay queued.
     */
    private final Map<ConfigurationType, String> fileNames = new HashMap<>();
    private final Set<ConfigurationType> completedTypes = new HashSet<>();

    public ConfigurationDiskUpdater(Context context, List<Pair<ConfigurationType, ConfigurationContent>> contents) {
        for (Pair<ConfigurationType, ConfigurationContent> pair : contents) {
            String fileName = buildFileName(context, pair.first);
            fileNames.put(pair.first, fileName);
            addCommand(new UpdateConfigurationOnDiskCommand(pair.second, fileName));
        }
    }

    public String buildFileName(Context context, ConfigurationType type) {
        return DirectoryRepository.from(context)
                .getFilePath(type.getFileName());
    }

    @Nullable
    private ConfigurationType findTypeByFileName(String fileName) {
        for (Map.Entry<ConfigurationType, String> pair : fileNames.entrySet()) {
            if (pair.getValue().equals(fileName)) {
                return pair.getKey();
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        R commandResult = super.onExecuteCommand(command, context);

        if (command instanceof UpdateConfigurationOnDiskCommand) {
            if (commandResult != null) {
                WriteFileCommand.Params data = (WriteFileCommand.Params) ((UpdateConfigurationOnDiskCommand) command).getParams();
                String fileName = data.getPath();
                ConfigurationType type = findTypeByFileName(fileName);
                // Assumes the write command's result is a Boolean; a false result leaves the type
                // unrecorded, so the overall result stays false.
                if ((Boolean) commandResult) {
                    completedTypes.add(type);
                }
                // Recomputed after every write, so the result reflects all writes finished so far.
                setResult(allCompleted());
            }
        }
        return commandResult;
    }

    private boolean allCompleted() {
        // True only once every type key in fileNames has a recorded successful write.
        return completedTypes.containsAll(fileNames.keySet());
    }
}
