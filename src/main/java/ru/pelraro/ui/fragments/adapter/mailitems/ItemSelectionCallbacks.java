package ru.pelraro.ui.fragments.adapter.mailitems;

import ru.pelraro.logic.content.OnMailItemSelectedListener;

/**
 * What the rows of a mail list ask their adapter about selection.
 */
public interface ItemSelectionCallbacks<T> {

    boolean isNotSelected(String id);

    boolean isSelected(String id);

    void changeItemSelection(T item, boolean select, boolean notifyListener,
                             OnMailItemSelectedListener.SelectionChangedReason reason);

    boolean isActiveItem(T item);

    boolean isInEditMode();
}
