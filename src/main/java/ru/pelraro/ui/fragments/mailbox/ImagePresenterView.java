package ru.pelraro.ui.fragments.mailbox;

/**
 * Shows whether a message's pictures load: the notice that they are blocked, or the pictures.
 */
public interface ImagePresenterView {

    void onImagesBlocked();

    void onImagesAllowed();
}
