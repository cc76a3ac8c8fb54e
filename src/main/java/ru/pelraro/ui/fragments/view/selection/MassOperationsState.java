package ru.pelraro.ui.fragments.view.selection;

import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.uikit.toolbar.ToolbarController;

/**
 * The mass-operations bar as it goes with the screen's toolbar: once shown (active) it hides and
 * shows with the toolbar, until it is reset.
 */
public class MassOperationsState implements ToolbarController.ScrollHost {

    private final MassOperationsToolBar bar;
    private boolean active;

    public MassOperationsState(MassOperationsToolBar bar) {
        this.bar = bar;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        active = true;
        if (hidden) {
            bar.hide();
        } else {
            bar.show();
        }
    }
}
