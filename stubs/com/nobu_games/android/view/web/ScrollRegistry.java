package com.nobu_games.android.view.web;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for the scroll registry of the nobu_games web view library, which this build does not
 * have: one scroll listener a position of the message page; the container reports each scroll, and
 * a listener that answers DONE is dropped.
 */
public class ScrollRegistry {

    public enum Position {
        TOOLBAR, MESSAGE_SHOWED, TOP_AD_BLOCK, ITALIA_AD, BOTTOM_AD_BLOCK
    }

    public enum ListenerState {
        LISTENING, DONE
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int scrollY, int scrollYDelta);
    }

    private final Map<Position, OnScrollListener> listeners = new EnumMap<>(Position.class);

    public void register(Position position, OnScrollListener listener) {
        listeners.put(position, listener);
    }

    /**
     * Tells every listener the container's present scroll, as after a scroll by nothing.
     */
    public void invalidate(MailMessageContainer container) {
        onScrolled(container, container.getScrollContainerY(), 0);
    }

    void onScrolled(MailMessageContainer container, int scrollY, int scrollYDelta) {
        for (Position position : Position.values()) {
            OnScrollListener listener = listeners.get(position);
            if (listener != null && listener.onScrolled(container, scrollY, scrollYDelta) == ListenerState.DONE) {
                listeners.remove(position);
            }
        }
    }
}
