package ru.pelraro.ui.fragments.adapter;

/**
 * Told when the user acts on an item of a list through its holder.
 */
public interface ItemActionListener<H, A> {

    void onAction(H holder, A action);
}
