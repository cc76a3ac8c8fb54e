/*
 * Builds the drawer's three action rows as CompositeAdapter.ActionItems. Each one pairs a fixed
 * title and icon resource with the Runnable the caller passes in.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import aol.mail.login.app.R;

public class DefaultSectionFactory implements SectionFactory {

    private final Context context;

    public DefaultSectionFactory(Context context) {
        this.context = context;
    }

    @Override
    public CompositeAdapter.ActionItem createMoveToFolderItem(Runnable action) {
        return new CompositeAdapter.ActionItem(R.string.drawer_open_cloud, R.drawable.ic_drawer_cloud, action);
    }

    @Override
    public CompositeAdapter.ActionItem createProgressItem(Runnable action) {
        // The progress row and the refresh row share the refresh icon and differ only in their
        // title.
        return new CompositeAdapter.ActionItem(R.string.drawer_reload_accounts, R.drawable.ic_drawer_refresh, action);
    }

    @Override
    public CompositeAdapter.ActionItem createRefreshItem(Runnable action) {
        return new CompositeAdapter.ActionItem(R.string.drawer_refresh_folders, R.drawable.ic_drawer_refresh, action);
    }
}
