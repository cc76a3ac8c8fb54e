package ru.pelraro.logic.cmd.sync.pending.creators;

import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;

/**
 * The creator of a folder mark, sent one action at a time.
 */
public class FolderMarkSyncCreator implements SingleSyncCreator<ChangeFolderMarkSyncInfo> {
}
