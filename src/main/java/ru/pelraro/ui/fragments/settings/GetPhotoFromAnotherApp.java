package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Asks any app that has pictures for one; the answer is its uri.
 */
public class GetPhotoFromAnotherApp implements GetPhotoAction {

    @Override
    public void getPhoto(Fragment fragment, GetPhotoController controller) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, RequestCode.FILE_FROM_ANOTHER_APP.id());
    }
}
