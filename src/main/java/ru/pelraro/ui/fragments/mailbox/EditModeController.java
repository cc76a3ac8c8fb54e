package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.FolderEntity;

/**
 * Acts on items of a mail list: deletes them or marks them.
 */
public interface EditModeController {

    void delete(List<? extends FolderEntity<?>> items);

    void mark(MarkOperation operation, List<? extends FolderEntity<?>> items);
}
