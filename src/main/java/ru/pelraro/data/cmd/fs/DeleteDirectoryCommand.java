package ru.pelraro.data.cmd.fs;

import java.io.File;
import java.util.Collections;

/**
 * Deletes a directory with all it holds.
 */
public class DeleteDirectoryCommand extends DeleteFilesCommand {

    public DeleteDirectoryCommand(File directory) {
        super(Collections.singletonList(directory));
    }
}
