/*
 * Loads a paged list for one id from an ItemOperations source and pushes the cached page, paging
 * flags and refresh status to a listener through the handler given to observe. Network work goes
 * through a request queue for page loads or straight to the source for range loads. Range loads
 * reread the cache when they finish, and every content change reported to onContentChanged rereads
 * it too. The last result and the in-progress flag are kept in fields so each cache read replays
 * them along with the data.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.logic.content.ItemOperations;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.RequestHolder;

public class PagedContentLoader<ID, R> implements ContentObserver, DataSource2<PagedContentLoader.PagedContentListener<R>> {

    private final ItemOperations<ID, R> source;
    private final ObservableContent observable;
    private final int pageSize;
    private final ID id;

    /**
     * Queue for page requests; release cancels everything still in it, and a request can be rerun
     * through its holder.
     */
    private final RequestHolder.RequestQueue requests;

    private DataManager.ResultHandler<PagedContentListener<R>> handler;
    private boolean inProgress;
    /**
     * Starts as SUCCESS so a cache read before any network request reports no error.
     */
    private RefreshResult lastResult = RefreshResult.SUCCESS;
    /**
     * Passed to each cache read; it begins at pageSize and loadFrom and setOffset always keep it
     * one page past the position they are given.
     */
    private int offset;
    private final boolean cacheOnly;

    public PagedContentLoader(ObservableContent observable, int pageSize, ID id, boolean cacheOnly, ItemOperations<ID, R> source) {
        this.source = source;
        this.observable = observable;
        this.pageSize = pageSize;
        offset = pageSize;
        this.id = id;
        this.cacheOnly = cacheOnly;
        requests = new RequestHolder.RequestQueue();
    }

    @Override
    public String[] getContentTypes() {
        return source.getProjection();
    }

    @Override
    public void observe(DataManager.ResultHandler<PagedContentListener<R>> resultHandler) {
        // The handler is set before anything can call back. setResult and setInProgress also use
        // it, so observe must run before refresh, loadMore or loadFrom.
        handler = resultHandler;
        observable.observe(this);
        loadCached();
    }

    @Override
    public void release() {
        requests.cancelAll();
        observable.release(this);
    }

    /**
     * Shows the refreshing state at once, then asks for a page with refreshing set; both callbacks
     * clear the state again.
     */
    public void refresh() {
        setInProgress(true);
        requestData(true);
    }

    /**
     * Same page request without the refreshing flag and without first switching the in-progress
     * state on, although the callbacks still report it as false.
     */
    public void loadMore() {
        requestData(false);
    }

    /**
     * Moves the cache window before the range load so later cache reads cover the new range; e.g.
     * position 40 with pageSize 20 sets offset to 60 and loads 20 items from 40.
     */
    public void loadFrom(int position) {
        offset = pageSize + position;
        loadRange(position, pageSize);
    }

    /**
     * The action gets a RequestHolder so that, after an IMAP activation not ready error has been
     * reported, the same request can be queued again with retry.
     */
    private void requestData(final boolean refreshing) {
        requests.execute(new RequestHolder.RequestAction() {

            @Override
            public void run(final RequestHolder requestHolder) {
                source.loadPage(id, pageSize, refreshing, new ItemOperations.ErrorCallback() {

                    @Override
                    public void onSuccess() {
                        onLoadFinished();
                        setInProgress(false);
                        setResult(RefreshResult.SUCCESS);
                    }

                    @Override
                    public void onError(HeaderEventError error, boolean online) {
                        // The finish hook and the in-progress reset run before the error is
                        // mapped, so the listener sees refreshing turned off before the result
                        // arrives.
                        onLoadFinished();
                        setInProgress(false);
                        handleError(error, online);
                        if (error == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
                            requestHolder.retry();
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a load error to a RefreshResult. IMAP activation not ready is checked before the
     * network state, so it applies even offline. NOT_MODIFIED, CANCELED and NO_EXECUTED count as
     * success. When online, a command error can be retried, FOLDER_ACCESS_DENIED sets no result
     * and leaves lastResult as it was, and any other error is unexpected. When offline, the result
     * is no network.
     */
    private void handleError(HeaderEventError error, boolean online) {
        if (error == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
            setResult(RefreshResult.IMAP_ACTIVATION_IN_PROGRESS);
        } else if (error == HeaderEventError.NOT_MODIFIED || error == HeaderEventError.CANCELED || error == HeaderEventError.NO_EXECUTED) {
            setResult(RefreshResult.SUCCESS);
        } else if (online){
            if (error.isCommandError()) {
                setResult(RefreshResult.ERROR_CAN_RETRY);
            } else if (error != HeaderEventError.FOLDER_ACCESS_DENIED) {
                setResult(RefreshResult.ERROR_UNEXPECTED);
            }
        } else {
            setResult(RefreshResult.ERROR_NO_NETWORK);
        }

        // Offline, or with NULL, ERROR or ERROR_RETRY_LIMIT_EXCEEDED, the listener also gets
        // onStart after the result; e.g. an offline IMAP activation error yields
        // IMAP_ACTIVATION_IN_PROGRESS and then onStart.
        final boolean shouldNotify = !online || error == HeaderEventError.NULL || error == HeaderEventError.ERROR || error == HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED;
        if (shouldNotify) {
            handler.handle(new DataManager.ValueCallback2<PagedContentListener<R>>() {
                @Override
                public void onValue(PagedContentListener<R> listener) {
                    listener.onStart();
                }
            });
        }
    }

    /**
     * Stores the result before pushing it so later cache reads replay the same value.
     */
    private void setResult(final RefreshResult result) {
        lastResult = result;
        handler.handle(new DataManager.ValueCallback2<PagedContentListener<R>>() {
            @Override
            public void onValue(PagedContentListener<R> listener) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Same pattern for the refreshing flag, which loadCached replays.
     */
    private void setInProgress(final boolean inProgress) {
        this.inProgress = inProgress;
        handler.handle(new DataManager.ValueCallback2<PagedContentListener<R>>() {
            @Override
            public void onValue(PagedContentListener<R> listener) {
                listener.onRefreshing(inProgress);
            }
        });
    }

    /**
     * Used by loadFrom; unlike page requests it bypasses the queue and leaves the in-progress flag
     * alone. On success the cache is reread before the finish hook and the SUCCESS result.
     */
    protected void loadRange(int offset, int limit) {
        source.loadRange(id, offset, limit, new ItemOperations.ErrorCallback() {
            @Override
            public void onSuccess() {
                loadCached();
                onLoadFinished();
                setResult(RefreshResult.SUCCESS);
            }

            @Override
            public void onError(HeaderEventError error, boolean online) {
                // NOT_MODIFIED still counts as a finished load, so the cache is reread; other
                // errors skip both steps and only go through handleError.
                if (error == HeaderEventError.NOT_MODIFIED) {
                    loadCached();
                    onLoadFinished();
                }
                handleError(error, online);
            }
        });
    }

    /**
     * Empty hook that runs after a page or range load ends, for subclasses to reset their own
     * state.
     */
    protected void onLoadFinished() {
    }

    @Override
    public void onContentChanged() {
        loadCached();
    }

    /**
     * Reads the cache with the current offset and forwards each reply in a fixed order: timestamp,
     * item, count event, hasMore, then the stored result and the refreshing flag, so every
     * delivery carries the full current state.
     */
    private void loadCached() {
        source.loadWithCallback(id, cacheOnly, offset, new ItemOperations.ResultCallback2<R>() {

            @Override
            public void onResult(final long timestamp, final R item, final boolean hasMore, final CountEvent countEvent) {
                handler.handle(new DataManager.ValueCallback2<PagedContentListener<R>>() {
                    @Override
                    public void onValue(PagedContentListener<R> listener) {
                        listener.onTimestamp(timestamp);
                        listener.onItem(item);
                        listener.onSource(countEvent);
                        listener.onHasMore(hasMore);
                        listener.onResult(lastResult);
                        listener.onRefreshing(inProgress);
                    }
                });
            }
        });
    }

    /**
     * setOffset(0) restores the constructor value, pageSize.
     */
    protected void setOffset(int offset) {
        this.offset = offset + pageSize;
    }

    /**
     * Callbacks pushed through the handler; onResult and onRefreshing come both from network
     * outcomes and from each cache replay.
     */
    public interface PagedContentListener<R> {

        void onStart();

        void onItem(R item);

        void onResult(RefreshResult result);

        void onSource(CountEvent event);

        void onHasMore(boolean hasMore);

        void onTimestamp(long timestamp);

        void onRefreshing(boolean show);
    }
}
