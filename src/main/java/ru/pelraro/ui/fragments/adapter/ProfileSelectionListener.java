package ru.pelraro.ui.fragments.adapter;

/**
 * Told when an account of the drawer's carousel is picked, or long tapped to copy its address.
 */
public interface ProfileSelectionListener<T> {

    void onProfileChanged(T profile);

    void copyEmailToClipboard(T profile);
}
