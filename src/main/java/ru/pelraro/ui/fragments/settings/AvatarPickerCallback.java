package ru.pelraro.ui.fragments.settings;

/**
 * Gets the picture chosen for an avatar: a file of the device or another app's uri.
 */
public interface AvatarPickerCallback extends GetPhotoController {

    void onFileSelected(String path);

    void onUriSelected(String uri, long sizeHint);
}
