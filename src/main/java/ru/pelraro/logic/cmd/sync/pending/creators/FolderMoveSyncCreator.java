package ru.pelraro.logic.cmd.sync.pending.creators;

import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;

/**
 * The creator of a folder move, sent one action at a time.
 */
public class FolderMoveSyncCreator implements SingleSyncCreator<ChangeFolderMoveSyncInfo> {
}
