package ru.pelraro.data.cmd.database.folders.move;

import java.util.List;

/**
 * A move of folder-like items (folders, meta threads), given by their ids, under a new parent.
 */
public class ChangeParentParam {

    private final List<Long> ids;
    private final long parentId;

    public ChangeParentParam(List<Long> ids, long parentId) {
        this.ids = ids;
        this.parentId = parentId;
    }

    public List<Long> getIds() {
        return ids;
    }

    public long getParentId() {
        return parentId;
    }
}
