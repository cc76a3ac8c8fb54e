package ru.pelraro.uikit.toolbar.scroll;

import android.content.Context;
import android.view.ViewConfiguration;

import ru.pelraro.uikit.toolbar.ToolbarController;

/**
 * Follows the vertical scroll of a content and tells its host to hide the toolbar when the content
 * scrolls down by more than a touch slop, and to show it again when it scrolls back up or reaches
 * the top.
 */
public class ScrollController {

    private final ToolbarController.ScrollHost scrollHost;
    private final int slop;
    private int lastScrollY;
    private boolean hidden;

    public ScrollController(Context context, ToolbarController.ScrollHost scrollHost) {
        this.scrollHost = scrollHost;
        this.slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onScrollChanged(int scrollY) {
        int delta = scrollY - lastScrollY;
        if (scrollY <= 0) {
            setHidden(false);
        } else if (delta > slop) {
            setHidden(true);
        } else if (delta < -slop) {
            setHidden(false);
        } else {
            return;
        }
        lastScrollY = scrollY;
    }

    private void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            if (scrollHost != null) {
                scrollHost.onVisibilityChanged(hidden);
            }
        }
    }
}
