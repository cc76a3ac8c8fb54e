package ru.pelraro.logic.cmd.sync.pending.creators;

/**
 * Marks what builds the server request of one pending sync action from sync-info rows of type P.
 */
public interface SingleSyncCreator<P> {
}
