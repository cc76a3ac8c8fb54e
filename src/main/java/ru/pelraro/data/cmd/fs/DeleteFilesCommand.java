/*
 * Deletes each listed path on the FILE_IO executor, recursing into directories. It returns true
 * only when every listed path was deleted or did not exist.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Deletes files; a directory among them is deleted with all it holds. The result tells whether
 * everything is gone (a file that did not exist counts as gone).
 */
@LogConfig(logLevel = Level.D, logTag = "DeleteFilesCommand")
public class DeleteFilesCommand extends MailCommand<List<File>, Boolean> {

    private static final Log log = Log.getLog(DeleteFilesCommand.class);

    public DeleteFilesCommand(List<File> files) {
        super(files);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        boolean deleted = true;
        for (File file : getParams()) {
            // &= keeps the loop going after a failure, so later files are still tried, while one
            // false makes the whole result false.
            deleted &= delete(file);
        }
        return deleted;
    }

    private static boolean delete(File file) {
        // listFiles gives null for plain files and missing paths, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children's results are ignored here: a child left behind makes the directory's
                // own delete fail, and that failure is reported as false.
                delete(child);
            }
        }
        // A path that does not exist counts as deleted.
        if (file.exists() && !file.delete()) {
            log.w("Unable to delete " + file);
            return false;
        }
        return true;
    }
}
