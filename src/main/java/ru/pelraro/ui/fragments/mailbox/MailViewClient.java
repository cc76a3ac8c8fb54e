package ru.pelraro.ui.fragments.mailbox;

/**
 * Learns from the message web view's client how the message page lays out, heights in pixels.
 */
public interface MailViewClient {

    void onContentHeightChanged(int height);

    void onHtmlRendered(int contentHeight);
}
