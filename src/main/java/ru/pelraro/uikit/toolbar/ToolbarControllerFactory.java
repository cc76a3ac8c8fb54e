/*
 * Moves a toolbar view up out of sight or back into place, and tells each attached scroll host the
 * resulting hidden state. create builds the controller from the toolbar view and the behavior.
 * updateVisibility changes the stored state and then applies it, while refresh re-applies the
 * current state unchanged.
 */
package ru.pelraro.uikit.toolbar;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the toolbar controller of a screen for the given behavior.
 */
public class ToolbarControllerFactory {

    public static ToolbarController create(View container, View toolbar, ToolbarController.Behavior behavior) {
        return new ViewToolbarController(toolbar, behavior);
    }

    private static class ViewToolbarController implements ToolbarController {

        private final View toolbar;
        private final Behavior behavior;
        private boolean visible = true;
        /**
         * attach keeps no duplicates, so each host is told only once per apply.
         */
        private final List<ScrollHost> hosts = new ArrayList<>();

        ViewToolbarController(View toolbar, Behavior behavior) {
            this.toolbar = toolbar;
            this.behavior = behavior;
        }

        @Override
        public void refresh() {
            apply();
        }

        @Override
        public void updateVisibility(boolean visible, boolean mailViewShown) {
            // A static toolbar never hides.
            this.visible = visible || behavior == Behavior.STATIC;
            apply();
        }

        @Override
        public void attach(ScrollHost host) {
            if (!hosts.contains(host)) {
                hosts.add(host);
            }
        }

        @Override
        public void detach(ScrollHost host) {
            hosts.remove(host);
        }

        private void apply() {
            if (toolbar != null) {
                // Hiding moves the toolbar up by its own height; for example, a 56 px toolbar gets
                // translationY -56. Before layout the height is 0, so it does not move.
                toolbar.setTranslationY(visible ? 0 : -toolbar.getHeight());
            }
            for (ScrollHost host : hosts) {
                // Hosts receive the hidden state, which is the inverse of visible.
                host.onVisibilityChanged(!visible);
            }
        }
    }
}
