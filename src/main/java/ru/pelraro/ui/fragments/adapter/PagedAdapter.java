package ru.pelraro.ui.fragments.adapter;

/**
 * A list that loads page after page.
 */
public interface PagedAdapter {

    /**
     * Asked for more rows when the list's end shows, or for the first page again.
     */
    interface Listener {
        void loadMore();

        void reloadFirst();
    }
}
