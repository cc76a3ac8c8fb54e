package ru.pelraro.filemanager.paging;

/**
 * A source read page by page.
 */
public interface PagedSource {

    /**
     * One page of a paged source: its number, and the offset and count of its items.
     */
    interface Page {
        int getIndex();

        int getOffset();

        int getLimit();
    }
}
