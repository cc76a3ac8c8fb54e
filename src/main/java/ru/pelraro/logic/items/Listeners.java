package ru.pelraro.logic.items;

import java.util.List;

/**
 * The listeners of the items' results.
 */
public final class Listeners {

    private Listeners() {
    }

    public interface ItemsListener {
        /**
         * @param items the processed items, or null when processing failed
         */
        void onLoaded(List<Item> items);
    }
}
