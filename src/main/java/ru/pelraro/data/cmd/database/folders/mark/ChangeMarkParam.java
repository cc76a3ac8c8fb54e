package ru.pelraro.data.cmd.database.folders.mark;

import java.util.List;

import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark put on folder-like items (folders, meta threads), given by their ids.
 */
public class ChangeMarkParam {

    private final List<Long> ids;
    private final MarkOperation markOperation;

    public ChangeMarkParam(List<Long> ids, MarkOperation markOperation) {
        this.ids = ids;
        this.markOperation = markOperation;
    }

    public List<Long> getIds() {
        return ids;
    }

    public MarkOperation getMarkOperation() {
        return markOperation;
    }
}
