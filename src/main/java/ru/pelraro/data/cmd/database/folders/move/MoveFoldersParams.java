/*
 * Builds folder-move params from folder entities. The private constructor leaves create as the
 * only way in; it copies each folder's id, in list order, into a new list together with the parent
 * id.
 */
package ru.pelraro.data.cmd.database.folders.move;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Mail folders to be put under another parent folder.
 */
public class MoveFoldersParams extends ChangeParentParam {

    private MoveFoldersParams(List<Long> ids, long parentId) {
        super(ids, parentId);
    }

    public static MoveFoldersParams create(List<MailBoxFolder> folders, long parentId) {
        List<Long> ids = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            ids.add(folder.getId());
        }
        return new MoveFoldersParams(ids, parentId);
    }
}
