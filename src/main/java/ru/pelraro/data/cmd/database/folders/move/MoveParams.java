package ru.pelraro.data.cmd.database.folders.move;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;

/**
 * Meta threads whose mails go to another folder: their folders' ids (a meta thread is one a meta
 * folder).
 */
public class MoveParams extends ChangeParentParam {

    private MoveParams(List<Long> ids, long parentId) {
        super(ids, parentId);
    }

    public static MoveParams from(List<MetaThread> threads, long folderTo) {
        List<Long> ids = new ArrayList<>();
        for (MetaThread thread : threads) {
            ids.add(thread.getFolderId());
        }
        return new MoveParams(ids, folderTo);
    }
}
