/*
 * Builds folder-mark params from folder entities. The private constructor leaves create as the
 * only way in; it copies each folder's id, in list order, into a new list.
 */
package ru.pelraro.data.cmd.database.folders.mark;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark to set on mail folders.
 */
public class MarkFoldersParams extends ChangeMarkParam {

    private MarkFoldersParams(List<Long> ids, MarkOperation operation) {
        super(ids, operation);
    }

    /**
     * An empty folder list gives an empty id list.
     */
    public static MarkFoldersParams create(List<MailBoxFolder> folders, MarkOperation operation) {
        List<Long> ids = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            ids.add(folder.getId());
        }
        return new MarkFoldersParams(ids, operation);
    }
}
