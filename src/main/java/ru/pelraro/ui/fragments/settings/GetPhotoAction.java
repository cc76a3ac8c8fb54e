package ru.pelraro.ui.fragments.settings;

import android.support.v4.app.Fragment;

/**
 * One way to get a photo: starts the screen that gives it, whose answer comes to the fragment.
 */
public interface GetPhotoAction {

    void getPhoto(Fragment fragment, GetPhotoController controller);
}
