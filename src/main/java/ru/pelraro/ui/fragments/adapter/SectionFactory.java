package ru.pelraro.ui.fragments.adapter;

/**
 * Makes the action rows of the drawer.
 */
public interface SectionFactory {

    CompositeAdapter.ActionItem createMoveToFolderItem(Runnable action);

    CompositeAdapter.ActionItem createProgressItem(Runnable action);

    CompositeAdapter.ActionItem createRefreshItem(Runnable action);
}
