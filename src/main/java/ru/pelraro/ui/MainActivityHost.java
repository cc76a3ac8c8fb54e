package ru.pelraro.ui;

import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;

/**
 * An activity whose toolbar hides as its content scrolls: it gives its toolbar controller and the
 * host its scrolling screens report to.
 */
public interface MainActivityHost {

    ToolbarController getToolbarController();

    ScrollHost getScrollHost();
}
