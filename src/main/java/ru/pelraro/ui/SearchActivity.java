/*
 * Hosts a single SearchMailsFragment and hands it the launching intent's extras as its arguments.
 * Acts as MainActivityHost with a toolbar controller that never moves. Back goes to the fragment
 * first and closes the screen only when the fragment doesn't consume it.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import aol.mail.login.app.R;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.toolbar.ToolbarControllerFactory;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;

/**
 * The search screen: it shows the search list, which takes the intent's extras (the query, its
 * tab) as its arguments. The search list has its own toolbar, which stays.
 */
public class SearchActivity extends BaseMailActivity implements MainActivityHost {

    /**
     * Built with no views and the STATIC behaviour, so nothing here slides as the list scrolls.
     */
    private final ToolbarController toolbarController =
            ToolbarControllerFactory.create(null, null, ToolbarController.Behavior.STATIC);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);
        // On recreation the fragment manager restores the fragment itself; adding one again would
        // stack a second.
        if (savedInstanceState == null) {
            SearchMailsFragment fragment = new SearchMailsFragment();
            Bundle args = getIntent().getExtras();
            // An intent without extras gets an empty Bundle, so the fragment always has arguments.
            fragment.setArguments(args == null ? new Bundle() : args);
            addFragment(R.id.fragment_container, fragment);
        }
    }

    @Override
    public ToolbarController getToolbarController() {
        return toolbarController;
    }

    @Override
    public ScrollHost getScrollHost() {
        // A new host on each call; all of them forward to the same controller.
        return new ToolbarController.BaseScrollHost() {
            @Override
            public void onVisibilityChanged(boolean hidden) {
                // A hidden state from the scrolling content is passed on inverted, as the
                // toolbar's visibility.
                toolbarController.updateVisibility(!hidden, false);
            }
        };
    }

    @Override
    public void onBackPressed() {
        SearchMailsFragment fragment = (SearchMailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Back is passed on only when no fragment is found or the fragment returns false.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
