package ru.pelraro.ui.fragments.settings;

/**
 * Told where a photo being taken will be written.
 */
public interface GetPhotoController {

    void onSelectedPathChanged(String path);
}
