package ru.pelraro.ui.fragments.adapter.holder;

/**
 * A list row: the item it shows and the holder of its content's views.
 */
public class ItemHolder<C, T> {

    private final C contentHolder;
    private final T item;

    public ItemHolder(C contentHolder, T item) {
        this.contentHolder = contentHolder;
        this.item = item;
    }

    public C getContentHolder() {
        return contentHolder;
    }

    public T getItem() {
        return item;
    }
}
