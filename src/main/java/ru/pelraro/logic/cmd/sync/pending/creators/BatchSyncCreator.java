package ru.pelraro.logic.cmd.sync.pending.creators;

/**
 * Marks what builds the server request of a batch of pending sync actions from sync-info rows of type P.
 */
public interface BatchSyncCreator<P> {
}
