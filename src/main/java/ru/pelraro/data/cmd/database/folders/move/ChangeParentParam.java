package ru.pelraro.data.cmd.database.folders.move;

import java.util.List;

/**
 * Folders, named by their ids, to be put under another parent folder.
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
