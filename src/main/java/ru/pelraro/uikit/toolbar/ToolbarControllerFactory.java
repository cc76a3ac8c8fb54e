package ru.pelraro.uikit.toolbar;

import android.view.View;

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

        private void apply() {
            if (toolbar != null) {
                toolbar.setTranslationY(visible ? 0 : -toolbar.getHeight());
            }
        }
    }
}
