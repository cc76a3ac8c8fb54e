package ru.pelraro.filemanager.thumbsource;

/**
 * Where the thumbnails of a file picker come from (the device's images, its files...).
 */
public interface ThumbnailsSource {
}
