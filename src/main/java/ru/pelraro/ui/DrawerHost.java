package ru.pelraro.ui;

/**
 * An activity with the folders drawer: told when a list enters or leaves edit mode (the drawer is
 * locked while mails are selected).
 */
public interface DrawerHost {

    void onEditModeChanged(boolean editMode);
}
