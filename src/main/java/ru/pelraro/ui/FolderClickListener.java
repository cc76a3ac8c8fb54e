package ru.pelraro.ui;

/**
 * Told when a folder is picked in the drawer.
 */
public interface FolderClickListener {

    void onFolderSelected(Long folderId);
}
