package ru.pelraro.data.cmd.database.folders.mark;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark to set on meta threads: their folders' ids (a meta thread is one a meta folder).
 */
public class MarkParams extends ChangeMarkParam {

    private MarkParams(List<Long> ids, MarkOperation operation) {
        super(ids, operation);
    }

    public static MarkParams from(List<MetaThread> threads, MarkOperation operation) {
        List<Long> ids = new ArrayList<>();
        for (MetaThread thread : threads) {
            ids.add(thread.getFolderId());
        }
        return new MarkParams(ids, operation);
    }
}
