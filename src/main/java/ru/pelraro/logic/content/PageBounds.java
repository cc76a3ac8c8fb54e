/*
 * Immutable page description holding an index, a limit and an offset. The constructor takes them
 * in the order index, limit, offset, which differs from the order of the getters.
 */
package ru.pelraro.logic.content;

public class PageBounds implements ru.pelraro.filemanager.paging.PagedSource.Page {

    private final int index;
    private final int limit;
    private final int offset;

    public PageBounds(int index, int limit, int offset) {
        this.index = index;
        this.limit = limit;
        this.offset = offset;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
