package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Picks a photo from the device's pictures; the answer is its uri, as another app's.
 */
public class GetPhotoFromGallery implements GetPhotoAction {

    @Override
    public void getPhoto(Fragment fragment, GetPhotoController controller) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                RequestCode.FILE_FROM_ANOTHER_APP.id());
    }
}
