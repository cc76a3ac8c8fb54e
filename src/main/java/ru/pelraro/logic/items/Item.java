package ru.pelraro.logic.items;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * One piece of work handed to {@link ProcessItemsCommand}: it processes itself and gives the item
 * that stands for its outcome.
 */
public interface Item {

    /**
     * Runs on a background thread.
     *
     * @return the processed item, or null when the item is dropped
     */
    @Nullable
    Item process(Context context);
}
