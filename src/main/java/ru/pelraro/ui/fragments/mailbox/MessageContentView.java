package ru.pelraro.ui.fragments.mailbox;

/**
 * A view of a message's body that renders its loaded content again on request.
 */
public interface MessageContentView {

    void refreshContent();
}
