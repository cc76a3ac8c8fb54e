package ru.pelraro.ui;

/**
 * A screen with the folder drawer: its lists close it and tell it when their edit mode changes.
 */
public interface DrawerHost {

    void closeDrawer();

    /**
     * While a list is in edit mode the drawer can't be opened.
     */
    void onEditModeChanged(boolean editMode);
}
