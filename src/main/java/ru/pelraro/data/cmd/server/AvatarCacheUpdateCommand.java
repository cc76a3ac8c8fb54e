package ru.pelraro.data.cmd.server;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * After an avatar upload: marks the uploaded picture (a file path or file uri) as the newest
 * avatar, its time set to now, so a cache that compares file times takes it as current. ERROR when
 * the file is gone.
 */
public class AvatarCacheUpdateCommand extends MailCommand<String, CommandStatus<?>> {

    public AvatarCacheUpdateCommand(String uri) {
        super(uri);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        String path = Uri.parse(getParams()).getPath();
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile() || !file.setLastModified(System.currentTimeMillis())) {
            return new CommandStatus.ERROR<>(getParams());
        }
        return new CommandStatus.OK<>(getParams());
    }
}
