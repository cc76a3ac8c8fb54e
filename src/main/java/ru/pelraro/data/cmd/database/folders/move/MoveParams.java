package ru.pelraro.data.cmd.database.folders.move;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;

/**
 * Meta threads (meta folders) to be put under another folder.
 */
public class MoveParams extends ChangeParentParam {

    private MoveParams(List<Long> ids, long parentId) {
        super(ids, parentId);
    }

    public static MoveParams from(List<MetaThread> threads, long folderTo) {
        List<Long> ids = new ArrayList<>();
        for (MetaThread thread : threads) {
            ids.add(thread.getId());
        }
        return new MoveParams(ids, folderTo);
    }
}
