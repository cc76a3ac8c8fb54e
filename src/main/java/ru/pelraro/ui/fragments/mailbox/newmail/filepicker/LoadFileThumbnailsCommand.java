/*
 * Wraps a thumbnail source as a mail command. The width given to the constructor becomes the
 * command's params, selectCodeExecutor picks the executor registered under "FILE_IO", and
 * onExecute asks the source for thumbnails of that width.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Loads the file picker's thumbnails of the given width from a source on the "FILE_IO" executor.
 */
public class LoadFileThumbnailsCommand extends MailCommand<Integer, ArrayList<ThumbnailViewModel>> {

    private final ThumbnailSource source;

    public LoadFileThumbnailsCommand(Integer width, ThumbnailSource source) {
        super(width);
        this.source = source;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected ArrayList<ThumbnailViewModel> onExecute(CommandContext context) {
        // The source's result is copied into a new ArrayList to fit the declared result type.
        return new ArrayList<>(source.getThumbnails(getParams()));
    }
}
