package ru.pelraro.ui.fragments.mailbox;

/**
 * Hears from the script of a rendered mail: the content's height once computed, and when the
 * content has loaded. Heights are in device pixels.
 */
public interface MailViewObserver {

    void onMessageHeightComputed(int height);

    void onMessageLoaded(int height);
}
