package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

/**
 * One file offered in the file picker: its path and the thumbnail shown for it.
 */
public class ThumbnailViewModel {

    private final String path;
    private final String thumbnailPath;

    public ThumbnailViewModel(String path, String thumbnailPath) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
