/*
 * Streams a file from a stored directory to a destination on the file I/O executor. It creates the
 * destination's parent folders first and copies in 8 KB chunks. Cancellation is checked before
 * each chunk is written, so a cancelled copy returns CANCELLED after the chunks written so far.
 * Both streams close on every path, including the cancelled return and the error return.
 */
package ru.pelraro.logic.cmd.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Copies a stored attachment file to the destination. The result is OK with the destination file,
 * or ERROR with the exception the copy failed with.
 */
@LogConfig(logLevel = Level.D, logTag = "CopyAttachmentCommand")
public class CopyAttachmentCommand extends MailCommand<CopyAttachmentCommand.Params, CommandStatus<?>> {

    private static final Log log = Log.getLog(CopyAttachmentCommand.class);

    public CopyAttachmentCommand(Context context, Params params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Picks the executor registered as FILE_IO for the blocking reads and writes.
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        File source = new File(getParams().getDirectory(), getParams().getFileName());
        File destination = getParams().getDestination();
        // getParentFile is null when the destination has no folder part, and then no folders are
        // made.
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        // FileOutputStream creates the destination or truncates an existing one. A missing source
        // throws FileNotFoundException, which is an IOException, so it also ends as ERROR.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            int read;
            // read returns -1 only at end of file. For example, a 20,000-byte file is written as
            // 8192, 8192 and then 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return new CommandStatus.CANCELLED<>();
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            log.e("Unable to copy " + source + " to " + destination, e);
            return new CommandStatus.ERROR<>(e);
        }
        return new CommandStatus.OK<>(destination);
    }

    public static class Params {

        private final String fileName;
        private final String directory;
        private final File destination;

        public Params(String fileName, String directory, File destination) {
            this.fileName = fileName;
            this.directory = directory;
            this.destination = destination;
        }

        public String getFileName() {
            return fileName;
        }

        public String getDirectory() {
            return directory;
        }

        public File getDestination() {
            return destination;
        }
    }
}
