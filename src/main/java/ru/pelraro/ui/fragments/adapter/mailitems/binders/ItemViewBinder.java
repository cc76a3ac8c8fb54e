package ru.pelraro.ui.fragments.adapter.mailitems.binders;

/**
 * Binds one part of a row (its content, header, avatar or status) to the row's item.
 */
public interface ItemViewBinder<H, T> {
    void bindView(H holder, T item, int position);
}
