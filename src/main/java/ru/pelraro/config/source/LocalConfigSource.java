package ru.pelraro.config.source;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import ru.pelraro.config.ConfigurationDiskLoader;
import ru.pelraro.config.ConfigurationDiskUpdater;
import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * The copies of the configuration types kept on disk, one file a type.
 */
public class LocalConfigSource implements ConfigCommandSource {

    private final Context context;

    public LocalConfigSource(Context context) {
        this.context = context;
    }

    @Override
    public MailCommandBase createLoadCommand() {
        return new ConfigurationDiskLoader(context);
    }

    public MailCommandBase createLoadTypesCommand(List<ConfigurationType> types) {
        return new ConfigurationDiskLoader(context, types);
    }

    /**
     * The command's result is true once every given type has been written.
     */
    public MailCommandBase createSaveCommand(List<Pair<ConfigurationType, ConfigurationContent>> contents) {
        return new ConfigurationDiskUpdater(context, contents);
    }
}
