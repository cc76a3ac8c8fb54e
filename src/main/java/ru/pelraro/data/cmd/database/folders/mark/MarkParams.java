package ru.pelraro.data.cmd.database.folders.mark;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark put on meta threads.
 */
public class MarkParams extends ChangeMarkParam {

    private MarkParams(List<Long> ids, MarkOperation markOperation) {
        super(ids, markOperation);
    }

    public static MarkParams from(List<MetaThread> threads, MarkOperation markOperation) {
        List<Long> ids = new ArrayList<>();
        for (MetaThread thread : threads) {
            ids.add(thread.getId());
        }
        return new MarkParams(ids, markOperation);
    }
}
