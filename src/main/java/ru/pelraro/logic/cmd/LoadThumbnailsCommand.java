/*
 * Turns media store image ids into pairs of image path and mini thumbnail path on the file
 * executor. Each id takes two content resolver queries; an id missing either path is left out, so
 * the result can be shorter than the id list.
 */
package ru.pelraro.logic.cmd;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.ThumbnailIds;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;

/**
 * Looks up the stored thumbnails of the given images of the device's media store: for each image
 * that has one, its path and its thumbnail's path, in the order of the ids.
 */
public class LoadThumbnailsCommand extends MailCommand<ThumbnailIds, List<ThumbnailViewModel>> {

    public LoadThumbnailsCommand(ThumbnailIds ids) {
        super(ids);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    /**
     * Needed because the mini thumbnail query and the DATA columns are deprecated in the platform.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected List<ThumbnailViewModel> onExecute(CommandContext context) {
        List<ThumbnailViewModel> thumbnails = new ArrayList<>();
        for (Long id : getParams().getIds()) {
            // Reset for every id so a path found for one image never carries over to the next.
            String path = null;
            String thumbnailPath = null;
            // The id is bound as a string selection argument, and try-with-resources closes the
            // cursor, which may be null.
            try (Cursor image = getParams().getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)}, null)) {
                // Only the first row is read; a missing or empty cursor leaves the path null.
                if (image != null && image.moveToFirst()) {
                    path = image.getString(0);
                }
            }
            try (Cursor thumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                    getParams().getContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND,
                    new String[]{MediaStore.Images.Thumbnails.DATA})) {
                if (thumbnail != null && thumbnail.moveToFirst()) {
                    thumbnailPath = thumbnail.getString(0);
                }
            }
            // Both paths are required: for 5 ids where 2 images lack a stored thumbnail, the list
            // gets 3 entries.
            if (path != null && thumbnailPath != null) {
                thumbnails.add(new ThumbnailViewModel(path, thumbnailPath));
            }
        }
        return thumbnails;
    }
}
