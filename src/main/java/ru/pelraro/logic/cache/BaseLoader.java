/*
 * Loads a list of entities for an id in two steps, each run inside its own access session from the
 * shared AccessSource. load lists the items through the repository with the given limit and
 * observes the result on the main-thread executor. A non-null list then opens a second session
 * that asks the repository for the total count and lets the subclass count what was loaded. Both
 * numbers go to the subclass's fetchPage, which decides what reaches the LoadCallback. A null list
 * ends the chain, so the callback is not called by this class.
 */
package ru.pelraro.logic.cache;

import java.util.List;

import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;

/**
 * T is the stored entity type, ID is the key passed to listFor and countFor, and R is the result
 * type the subclass hands to LoadCallback.
 */
public abstract class BaseLoader<T extends FolderEntity<?>, ID, R> implements Loader2<ID, R> {

    /**
     * Every repository call in this class goes through this source, so the repository is reached
     * only inside an AccessAction that supplies an AccessCallBackHolder.
     */
    private final AccessSource contentManager;
    private final CrudDataSource<T, ID> repository;

    public BaseLoader(AccessSource contentManager,
                      CrudDataSource<T, ID> repository) {
        this.contentManager = contentManager;
        this.repository = repository;
    }

    protected CrudDataSource<T, ID> getRepository() {
        return repository;
    }

    @Override
    public void load(final ID id, final boolean cacheOnly, final int limit, final LoadCallback<R> callback) {
        // Only the list request runs in this session; counting happens later in a separate session
        // opened by deliverResult.
        contentManager.access(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                loadFromRepository(accessCallBack, id, callback, limit, cacheOnly);
            }
        });
    }

    private void loadFromRepository(AccessCallBackHolder accessCallBack,
                                    final ID id,
                                    final LoadCallback<R> callback,
                                    int limit,
                                    final boolean cacheOnly) throws AccessibilityException {
        // The builder's execute yields a CommandObservable of the listed entities; the limit caps
        // how many are listed.
        CrudDataSource.RequestBuilder<CommandObservable<List<T>>, ?> builder = repository.listFor(id);
        builder.withAccessCallBack(accessCallBack)
                .withLimit(limit)
                .execute()
                .observe(CommandExecutors.mainThread(), new ArbiterCallback() {
                    @Override
                    public void onDone(Object o) {
                        // The observer receives an untyped Object, so it is cast unchecked to the
                        // entity list.
                        handleList((List<T>) o);
                    }

                    public void handleList(List<T> list) {
                        // A null list stops the load here and nothing is delivered.
                        if (list != null) {
                            deliverResult(list, id, callback, cacheOnly);
                        }
                    }
                });
    }

    /**
     * The list arrives in an observer callback on the main-thread executor, which can fire after
     * the first access action has returned, so the count query opens a fresh access session rather
     * than reusing the earlier holder.
     */
    private void deliverResult(final List<T> list, final ID id, final LoadCallback<R> callback, final boolean cacheOnly) {
        contentManager.access(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                loadAndDeliver(accessCallBack, id, list, callback, cacheOnly);
            }
        });
    }

    private void loadAndDeliver(AccessCallBackHolder accessCallBack,
                                final ID id,
                                final List<T> list,
                                final LoadCallback<R> callback,
                                final boolean cacheOnly) throws AccessibilityException {
        CrudDataSource.CountRequestBuilder<Void, ?> counter = repository.countFor(id);
        // executeCount returns the total synchronously, so the count is known before fetchPage
        // runs.
        long totalCount = counter.withAccessCallBack(accessCallBack)
                .executeCount();
        long countInCache = countItems(list);
        // Example: a repository total of 120 with 50 counted in the list lets the subclass see
        // that more items remain.
        fetchPage(id, cacheOnly, list, totalCount, countInCache, callback);
    }

    /**
     * Subclasses decide from totalCount and countInCache whether more remain and must eventually
     * call the callback with the result.
     */
    protected abstract void fetchPage(ID id, boolean cacheOnly, List<T> list,
                                      long totalCount, long countInCache,
                                      LoadCallback<R> callback) throws AccessibilityException;

    /**
     * Returns the number of items the list stands for, which is compared against the repository
     * total.
     */
    protected abstract long countItems(List<T> list);
}
