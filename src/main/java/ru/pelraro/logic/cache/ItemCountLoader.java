/*
 * BaseLoader subclass that loads folder entities and counts the messages they stand for by summing
 * a visitor's result per entity. After comparing that sum with the repository total it runs a
 * ListCommand over the list and reports the list, total, hasMore flag and a MailItemListState
 * built from the command's Boolean. Only one ListCommand is tracked; starting a new one cancels
 * the previous.
 */
package ru.pelraro.logic.cache;

import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.logic.cmd.ListCommand;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MessageCountVisitor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;

public class ItemCountLoader<ID> extends BaseLoader<FolderEntity<?>, ID, List<FolderEntity<?>>> {

    private final DataManager dataManager;
    /**
     * The latest ListCommand's observable; cancelled before a newer one starts so only the newest
     * result reaches its callback.
     */
    private CommandObservable<Boolean> pendingCommand;

    public ItemCountLoader(AccessSource contentManager, CrudDataSource<FolderEntity<?>, ID> repository,
                           DataManager dataManager) {
        super(contentManager, repository);
        this.dataManager = dataManager;
    }

    @Override
    protected long countItems(List<FolderEntity<?>> list) {
        MessageCountVisitor visitor = new MessageCountVisitor();
        int count = 0;
        for (FolderEntity<?> entity : list) {
            // Each entity returns an Integer message count through the visitor; entities of 3 and
            // 5 messages give 8.
            count += (Integer) entity.acceptVisitor(visitor);
        }
        return count;
    }

    @Override
    protected void fetchPage(ID id, boolean cacheOnly, List<FolderEntity<?>> list, long totalCount, long countInCache, LoadCallback<List<FolderEntity<?>>> callback) {
        // Example: total 20 with 8 counted gives true, total 8 with 8 counted gives false, and a
        // total of -1 always gives true.
        boolean hasMore = (totalCount > countInCache || totalCount == -1);
        loadCounts(list, totalCount, hasMore, callback);
    }

    private void loadCounts(final List<FolderEntity<?>> list,
                            final long totalCount,
                            final boolean hasMore,
                            final LoadCallback<List<FolderEntity<?>>> callback) {
        // Any earlier command still running is cancelled so an older page cannot report after a
        // newer one.
        if (pendingCommand != null) {
            pendingCommand.cancel();
        }
        pendingCommand = new ListCommand(list)
                .execute(Arbiter.from(dataManager.getApplication()))
                .observe(CommandExecutors.mainThread(), new ArbiterCallback() {
                    @Override
                    public void onDone(Object o) {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean changed) {
                        boolean hasChanges = hasChanges(hasMore, list);
                        // The state records whether the list has items, whether there is anything
                        // to show or fetch, and the command's changed flag.
                        MailItemListState state = new MailItemListState(!list.isEmpty(), hasChanges, changed);
                        callback.onResult(totalCount, list, hasMore, state);
                    }
                });
    }

    @Override
    public String[] getContentTypes() {
        // The repository's id columns are reported as the content types this loader depends on.
        return getRepository().getIdColumns();
    }

    /**
     * False only when the list is empty and nothing more remains.
     */
    private static boolean hasChanges(boolean hasMore, List<FolderEntity<?>> list) {
        return hasMore || list.size() > 0;
    }
}
