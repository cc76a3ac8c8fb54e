package ru.pelraro.uikit.toolbar;

/**
 * Shows and hides a screen's toolbar as its content scrolls.
 */
public interface ToolbarController {

    /**
     * Puts the toolbar back into the state last asked for.
     */
    void refresh();

    /**
     * Shows the toolbar (visible true) or lets it hide; mailViewShown tells that a mail is open
     * under it.
     */
    void updateVisibility(boolean visible, boolean mailViewShown);

    /**
     * A host that goes with the toolbar (a bar under the content): told when the toolbar hides or
     * shows, until it is detached.
     */
    void attach(ScrollHost host);

    void detach(ScrollHost host);

    /**
     * The host of a scrolling content, told when the toolbar hides or shows.
     */
    interface ScrollHost {
        void onVisibilityChanged(boolean hidden);
    }

    abstract class BaseScrollHost implements ru.pelraro.uikit.toolbar.scroll.ScrollHost {

        /**
         * The mail views open under the toolbar.
         */
        protected final java.util.List<MailViewEventListener> mailViewListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void addListener(MailViewEventListener listener) {
            mailViewListeners.add(listener);
        }

        public void removeListener(MailViewEventListener listener) {
            mailViewListeners.remove(listener);
        }
    }

    /**
     * Asked by a mail view whether its content may scroll on under the toolbar.
     */
    interface MailViewEventListener {
        boolean canScrollFurther();
    }

    /**
     * How the toolbar reacts to scrolling: it stays, or it hides.
     */
    enum Behavior {
        STATIC,
        HIDE_ON_SCROLL
    }
}
