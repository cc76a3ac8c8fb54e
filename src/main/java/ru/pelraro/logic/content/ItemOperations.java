/*
 * Contract for loading items by ID as a range, as a page, or with a callback that also receives
 * the request time and a count. ErrorCallback reports either success or an error together with the
 * sync-time flag.
 */
package ru.pelraro.logic.content;

public interface ItemOperations<ID, R> {
    void loadRange(ID id, int offset, int maxCount, ErrorCallback errorCallback);
    void loadPage(ID id, int page, boolean updateSyncTime, ErrorCallback errorCallback);
    void loadWithCallback(ID id, boolean updateSyncTime, int flags, ResultCallback2<R> callback);
    String[] getProjection();

    static interface ErrorCallback {
        void onSuccess();
        void onError(HeaderEventError error, boolean updateSyncTime);
    }

    static interface ResultCallback2<R> {
        void onResult(long requestTime, R result, boolean updateSyncTime, CountEvent countEvent);
    }
}
