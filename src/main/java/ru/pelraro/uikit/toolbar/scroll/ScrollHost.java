package ru.pelraro.uikit.toolbar.scroll;

import ru.pelraro.uikit.toolbar.ToolbarController;

/**
 * A screen's host of scrolling content under a toolbar that hides as the content scrolls.
 */
public interface ScrollHost extends ToolbarController.ScrollHost {

    /**
     * A mail view opened under the toolbar; it is asked whether its content may scroll further.
     * A host that asks its mail views nothing keeps none.
     */
    default void addListener(ToolbarController.MailViewEventListener listener) {
    }

    default void removeListener(ToolbarController.MailViewEventListener listener) {
    }
}
