package ru.pelraro.ui.fragments.mailbox;

/**
 * Learns how the message page renders: what the page's scripts report through
 * {@link MessageRenderJsBridge}, heights in device pixels.
 */
public interface MailViewObserver {

    /**
     * The page's height once its DOM is parsed.
     */
    void onMessageHeightComputed(int height);

    /**
     * The page's height once its content has loaded.
     */
    void onMessageLoaded(int height);
}
