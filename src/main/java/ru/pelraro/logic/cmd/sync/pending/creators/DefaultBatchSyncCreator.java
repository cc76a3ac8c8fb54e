package ru.pelraro.logic.cmd.sync.pending.creators;

/**
 * The batch creator of any sync-info type: undone actions are handled together.
 */
public class DefaultBatchSyncCreator<P> implements BatchSyncCreator<P> {
}
