package ru.pelraro.ui;

/**
 * A screen that shows the folder picked in its drawer (see {@link FolderClickListener}).
 */
public interface FolderSelectionListener extends FolderClickListener {
}
