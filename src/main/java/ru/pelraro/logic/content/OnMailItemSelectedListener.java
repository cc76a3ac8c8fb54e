package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

/**
 * Told when the selection of a mail list changes.
 */
public interface OnMailItemSelectedListener {

    void onSelectionChanged(int selectedMessageCount, int itemCount, @NonNull SelectionChangedReason reason,
                            boolean isRetrievingInfo);

    /**
     * What changed the selection.
     */
    enum SelectionChangedReason {
        ITEM_CLICK,
        LONG_ITEM_CLICK,
        AVATAR_CLICK
    }
}
