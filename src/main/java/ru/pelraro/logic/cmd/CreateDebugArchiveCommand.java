/*
 * Builds the archive in two steps. The constructor queues a dump command that writes
 * database_dump.txt into the cache's "debug" directory. When that command finishes,
 * onExecuteCommand zips the dump into the named archive in the same directory and sets the result.
 * The dump file is deleted after zipping is attempted, whether or not it worked.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.MakeDatabaseDumpCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Collects the debug information (a dump of the advertising tables) into a zip archive of the
 * given name in the app's cache directory. The result is OK with the archive, or ERROR.
 */
@LogConfig(logLevel = Level.D, logTag = "CreateDebugArchiveCommand")
public class CreateDebugArchiveCommand extends MailCommandBase {

    private static final Log log = Log.getLog(CreateDebugArchiveCommand.class);

    private final File directory;
    private final String archiveName;

    public CreateDebugArchiveCommand(Context context, String archiveName) {
        this.directory = new File(context.getCacheDir(), "debug");
        this.archiveName = archiveName;
        // The dump is queued at construction, so it runs as the first step when this command runs.
        addCommand(new MakeDatabaseDumpCommand(context, new File(directory, "database_dump.txt")));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof MakeDatabaseDumpCommand) {
            // A file is taken only from an OK result; any other result becomes ERROR wrapping the
            // dump command's result.
            File dump = DatabaseCommand.statusOK(result)
                    ? (File) ((DatabaseCommand.Result<?, ?>) result).getData() : null;
            setResult(dump != null ? archive(dump) : new CommandStatus.ERROR<>(result));
        }
        return result;
    }

    private CommandStatus<?> archive(File file) {
        File archive = new File(directory, archiveName);
        byte[] buffer = new byte[8192];
        // try-with-resources closes both streams; closing the zip stream finishes the archive on
        // disk.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
             InputStream in = new FileInputStream(file)) {
            // The archive holds one entry, named after the dump file.
            out.putNextEntry(new ZipEntry(file.getName()));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } catch (IOException e) {
            log.e("Unable to create " + archive, e);
            return new CommandStatus.ERROR<>(e);
        } finally {
            // Runs on both success and IOException, so the dump never outlives this step.
            file.delete();
        }
        return new CommandStatus.OK<>(archive);
    }
}
