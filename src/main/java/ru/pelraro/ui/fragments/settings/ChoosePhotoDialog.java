package ru.pelraro.ui.fragments.settings;

import ru.pelraro.ui.dialogs.ActionDialog;

/**
 * Asks where the avatar picture comes from (camera, gallery, another app).
 */
public class ChoosePhotoDialog extends ActionDialog {

    /**
     * A subtitle given is kept in the arguments.
     */
    public static ChoosePhotoDialog newInstance(int titleRes, String subtitle, ChoosePhotoActions[] actions) {
        ChoosePhotoDialog dialog = new ChoosePhotoDialog();
        dialog.setArguments(createArgs(titleRes, actions));
        dialog.getArguments().putString("subtitle", subtitle);
        return dialog;
    }
}
