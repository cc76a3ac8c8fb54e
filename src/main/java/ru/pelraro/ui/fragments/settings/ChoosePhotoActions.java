/*
 * Lists the ways to get a photo for a chooser dialog; each entry pairs a label string with a
 * GetPhotoAction and the permissions that action needs. takePhoto checks those permissions first
 * and only then starts the action, so a refused check throws PermissionException and no action
 * runs. getActions picks the camera entry for the device (front camera first, then back camera, or
 * none). Every result ends with gallery and another app.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.support.v4.app.Fragment;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.ui.dialogs.ActionDialog;

public enum ChoosePhotoActions implements ActionDialog.ActionItem {
    CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(false)),
    /**
     * Same label as CAMERA; the two differ only in the flag passed to GetPhotoFromCamera.
     */
    FRONT_CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(true)),
    /**
     * The only entry that declares a permission, so it is the only one takePhoto checks.
     */
    GALLERY(R.string.mapp_from_gallery, new GetPhotoFromGallery(), Permission.WRITE_EXTERNAL_STORAGE),
    OTHER_APP(R.string.mapp_attach_select_from_another_app, new GetPhotoFromAnotherApp());

    int resId;
    final List<Permission> mPermissions;
    final GetPhotoAction mGetPhotoAction;

    ChoosePhotoActions(int resId, GetPhotoAction getPhotoAction, Permission... permissions) {
        this.resId = resId;
        this.mGetPhotoAction = getPhotoAction;
        // With no permissions passed, this list is empty and takePhoto skips the check.
        mPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    @Override
    public String toString(Context context) {
        return context.getResources().getString(resId);
    }

    @Override
    public int getId() {
        // The dialog item id is the ordinal, so reordering the constants changes the ids.
        return ordinal();
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String getTag(Context context) {
        return null;
    }

    public void takePhoto(Fragment fragment, GetPhotoController getPhotoController) throws PermissionAccess.PermissionException {
        if (!mPermissions.isEmpty()) {
            new PermissionAccess(fragment.getActivity(), mPermissions).check();
        }
        mGetPhotoAction.getPhoto(fragment, getPhotoController);
    }

    public static ChoosePhotoActions[] getActions(boolean hasCamera, boolean hasFrontCamera) {
        // The front camera wins: for (true, true) the result is FRONT_CAMERA, GALLERY, OTHER_APP,
        // and CAMERA is not offered.
        if (hasFrontCamera) {
            return new ChoosePhotoActions[]{FRONT_CAMERA, GALLERY, OTHER_APP};
        }
        if (hasCamera) {
            return new ChoosePhotoActions[]{CAMERA, GALLERY, OTHER_APP};
        }
        return new ChoosePhotoActions[]{GALLERY, OTHER_APP};
    }
}
