package ru.pelraro.logic.content;

/**
 * Which items of a folder a request asks for: the folder and the range of positions.
 */
public class ItemsRequest {

    private final long folderId;
    private final int offset;
    private final int limit;

    public ItemsRequest(long folderId, int offset, int limit) {
        this.folderId = folderId;
        this.offset = offset;
        this.limit = limit;
    }

    public long getFolderId() {
        return folderId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
