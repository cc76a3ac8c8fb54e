package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

import ru.pelraro.ui.RequestCode;

/**
 * Takes a photo with the camera (the front one if asked) into a new file of the app, whose path
 * the controller is told first.
 */
public class GetPhotoFromCamera implements GetPhotoAction {

    private final boolean frontCamera;

    public GetPhotoFromCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    @Override
    public void getPhoto(Fragment fragment, GetPhotoController controller) {
        File file = new File(fragment.getContext().getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        controller.onSelectedPathChanged(file.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        fragment.startActivityForResult(intent, RequestCode.TAKE_PHOTO.id());
    }
}
