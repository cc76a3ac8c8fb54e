/*
 * Contract for loaders that fetch a result for an id under a limit and report total, result,
 * hasMore and state through LoadCallback.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.logic.content.MailItemListState;

public interface Loader2<ID, R> {

    String[] getContentTypes();

    void load(ID id, boolean cacheOnly, int limit, LoadCallback<R> callback);

    interface LoadCallback<R> {

        void onResult(long totalCount, R result, boolean hasMore, MailItemListState state);
    }
}
