package ru.pelraro.data.cmd.files;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the file at the path given as params, as UTF-8 text, and gives what
 * {@link #parseContent(String)} makes of it; null when there is no such file or it cannot be read.
 */
@LogConfig(logLevel = Level.D, logTag = "ReadFileCommand")
public abstract class ReadFileCommand extends MailCommand<String, Object> {

    private static final Log LOG = Log.getLog(ReadFileCommand.class);

    public ReadFileCommand(String path) {
        super(path);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        File file = new File(getParams());
        if (!file.isFile()) {
            return null;
        }
        try {
            return parseContent(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOG.e("Unable to read " + file, e);
            return null;
        }
    }

    @Nullable
    protected abstract Object parseContent(String data);
}
