/*
 * Writes text produced by a subclass to a path on the FILE_IO executor and returns whether the
 * write succeeded. The subclass turns the params' object into text through toFileContent; a null
 * result means nothing is written and the answer is false. The text first goes to a sibling file
 * ending in .tmp, which is then renamed onto the target. The target is therefore replaced only
 * after the whole content has been written.
 */
package ru.pelraro.data.cmd.files;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes what {@link #toFileContent} makes of the object to the file at the path, as UTF-8 text,
 * through a temporary file so a reader never sees half a file. The result is true when written.
 */
@LogConfig(logLevel = Level.D, logTag = "WriteFileCommand")
public abstract class WriteFileCommand<T> extends MailCommand<WriteFileCommand.Params<T>, Boolean> {

    private static final Log LOG = Log.getLog(WriteFileCommand.class);

    public WriteFileCommand(String path, T object) {
        super(new Params<>(path, object));
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        String content = toFileContent(getParams().getObject());
        // Returning before any file is opened leaves both the target and the temporary file
        // untouched.
        if (content == null) {
            return false;
        }
        File file = new File(getParams().getPath());
        // For example, /data/x/cfg.json is written first as /data/x/cfg.json.tmp, in the same
        // directory as the target, so the rename stays within that directory.
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // The bytes are encoded as UTF-8 explicitly, so the result does not depend on the
            // platform's default charset.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOG.e("Unable to write " + file, e);
            return false;
        }
        // The result is that of the rename, so a write that succeeded but could not be moved into
        // place still reports false.
        return temp.renameTo(file);
    }

    @Nullable
    protected abstract String toFileContent(T object);

    public static class Params<T> {

        private final String path;
        private final T object;

        public Params(String path, T object) {
            this.path = path;
            this.object = object;
        }

        public String getPath() {
            return path;
        }

        public T getObject() {
            return object;
        }
    }
}
