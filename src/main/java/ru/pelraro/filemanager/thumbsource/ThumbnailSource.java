package ru.pelraro.filemanager.thumbsource;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;

/**
 * Where the file picker's thumbnails come from (the device's images, its files...).
 */
public interface ThumbnailSource {

    /**
     * Called on a background thread.
     *
     * @param width the width in pixels the thumbnails are shown at
     */
    List<ThumbnailViewModel> getThumbnails(int width);
}
