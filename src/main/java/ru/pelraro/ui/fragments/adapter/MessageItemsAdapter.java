package ru.pelraro.ui.fragments.adapter;

/**
 * The name another version of the mail view gives the smart replies' chips adapter; here that is
 * {@link AdapterListener}, which implements it.
 */
public interface MessageItemsAdapter {
}
