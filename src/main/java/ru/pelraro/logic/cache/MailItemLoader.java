/*
 * BaseLoader subclass for mail items that counts loaded items by list size and then picks one of
 * two paths. For the incoming folder while syncing with cacheOnly set, the items are removed from
 * the thread repository and its thread result is attached to the DataEvent. Any other case runs a
 * ListCommand over the list and reports a DataEvent without a thread result. Both paths report the
 * total, hasMore and a MailItemListState. Only the ListCommand path tracks and cancels a pending
 * command.
 */
package ru.pelraro.logic.cache;

import java.util.Collections;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.ListCommand;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.ThreadListResult;
import ru.pelraro.logic.content.ThreadRepository;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.ArrayUtils;

public class MailItemLoader<T extends MailItem<?>, ID> extends BaseLoader<T, ID, DataEvent<T>> {

    private final DataManager dataManager;
    /**
     * Taken once from dataManager at construction and used both for content types and for the
     * store path.
     */
    private final ThreadRepository bucketStore;
    /**
     * Tracks only the ListCommand path; store-path commands are never cancelled.
     */
    private CommandObservable<Boolean> pendingCommand;

    /**
     * Package-private, so loaders in this package such as PagedMailItemLoader build it.
     */
    MailItemLoader(AccessSource contentManager, CrudDataSource<T, ID> repository,
                   DataManager dataManager) {
        super(contentManager, repository);
        this.dataManager = dataManager;
        this.bucketStore = dataManager.getStorage();
    }

    @Override
    protected long countItems(List<T> list) {
        // Each list entry counts as one item, unlike the visitor sum in ItemCountLoader.
        return list.size();
    }

    @Override
    protected void fetchPage(ID id, boolean cacheOnly, List<T> list,
                             long totalCount, long countInCache,
                             LoadCallback<DataEvent<T>> callback) {
        // Example: total 50 with 50 loaded gives false; total -1 always gives true.
        boolean hasMore = (totalCount > countInCache || totalCount == -1);
        // The store path needs the incoming folder, an active sync and cacheOnly together; every
        // other combination goes to the ListCommand path.
        if (!isIncomingFolder(id, cacheOnly)) {
            loadFromServer(list, totalCount, hasMore, callback);
        } else {
            loadFromStore(list, totalCount, hasMore, callback);
        }
    }

    @Override
    public String[] getContentTypes() {
        // Concatenates repository id columns with the store's search keys, so both sets are
        // reported together.
        return ArrayUtils.concat(getRepository().getIdColumns(), bucketStore.getSearchKeys());
    }

    private void loadFromServer(final List<T> list,
                                final long totalCount,
                                final boolean hasMore,
                                final LoadCallback<DataEvent<T>> callback) {
        if (pendingCommand != null) {
            pendingCommand.cancel();
        }
        // Cast to a raw List because ListCommand takes the list without this loader's item type.
        pendingCommand = new ListCommand((List) list)
                .execute(Arbiter.from(dataManager.getApplication()))
                .observe(CommandExecutors.mainThread(), new ArbiterCallback() {
                    @Override
                    public void onDone(Object o) {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean changed) {
                        // This path has no thread result, so hasChanges looks only at items and
                        // hasMore.
                        DataEvent<T> event = new DataEvent<>(list);
                        boolean hasChanges = hasChanges(hasMore, event);
                        MailItemListState state = new MailItemListState(!list.isEmpty(), hasChanges, changed);
                        callback.onResult(totalCount, event, hasMore, state);
                    }
                });
    }

    private void loadFromStore(final List<T> list,
                               final long totalCount,
                               final boolean hasMore,
                               final LoadCallback<DataEvent<T>> callback) {
        ThreadRepository storage = bucketStore;
        // Unchecked cast so the typed item list can be passed to removeItems.
        List<MailItem<?>> input = (List<MailItem<?>>) list;
        storage.removeItems(input)
                .observe(CommandExecutors.mainThread(), new ArbiterCallback<Object>() {
                    @Override
                    public void onDone(Object o) {
                        ThreadListResult bucket = toBucket(o);
                        DataEvent<T> event = new DataEvent<>(list, bucket);
                        boolean hasChanges = hasChanges(hasMore, event);
                        // The changed flag is always false on this path because no ListCommand
                        // ran.
                        MailItemListState state = new MailItemListState(!list.isEmpty(), hasChanges, false);
                        callback.onResult(totalCount, event, hasMore, state);
                    }
                });
    }

    /**
     * An OK status carrying a ThreadListResult yields that result; any other outcome yields an
     * empty result with count 0, so the store path's event always carries a thread result.
     */
    private ThreadListResult toBucket(Object o) {
        if (o instanceof CommandStatus.OK) {
            Object result = ((CommandStatus.OK) o).getData();
            if (result instanceof ThreadListResult) {
                return (ThreadListResult) result;
            }
        }
        return new ThreadListResult(Collections.emptyList(), Collections.emptyList(), 0);
    }

    private boolean isIncomingFolder(ID folderId, boolean cacheOnly) {
        // Only a Long id can name the incoming folder; any other ID type never takes the store
        // path.
        boolean incomingFolder = folderId instanceof Long && MailBoxFolder.isIncoming((Long) folderId);
        return incomingFolder && dataManager.isSyncing() && cacheOnly;
    }

    /**
     * Example: an empty list with hasMore false but 2 threads in the thread result still counts as
     * changed.
     */
    private static boolean hasChanges(boolean hasMore, DataEvent<?> event) {
        ThreadListResult threadResult = event.getThreadResult();
        return hasMore || event.getItems().size() > 0 ||
                (threadResult != null && threadResult.getThreads().size() > 0);
    }
}
