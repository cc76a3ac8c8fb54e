package ru.pelraro.ui.fragments.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;

/**
 * Sets the drawer's background picture on the anchor view once it has loaded.
 */
public class BackgroundLoadCallback implements ResourceCache.DrawableCallback {

    private final View anchorView;

    public BackgroundLoadCallback(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void onLoaded(BitmapDrawable drawable) {
        anchorView.setBackground(FoldersFragment.createBackgroundDrawable(anchorView));
    }
}
