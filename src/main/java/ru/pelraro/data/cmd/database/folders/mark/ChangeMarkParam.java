package ru.pelraro.data.cmd.database.folders.mark;

import java.util.List;

import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark (read, unread, flag) to set on folders, named by their ids.
 */
public class ChangeMarkParam {

    private final List<Long> ids;
    private final MarkOperation operation;

    public ChangeMarkParam(List<Long> ids, MarkOperation operation) {
        this.ids = ids;
        this.operation = operation;
    }

    public List<Long> getIds() {
        return ids;
    }

    public MarkOperation getOperation() {
        return operation;
    }
}
