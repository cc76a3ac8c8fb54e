package ru.pelraro.ui.fragments.mailbox;

/**
 * The receiver of a search list, told when a search starts.
 */
public interface SearchReceiver {
    void onSearchStarted();
}
