/*
 * Search-result loader that merges range loads: while one is unfinished, the next range is widened
 * back to where the earlier one began, and a finished load or a page request clears that start.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SearchPagedContentLoader extends PagedMailItemLoader<MailMessage, MailboxSearch> {

    private int lastOffset = 0;

    public SearchPagedContentLoader(CommonDataManager dataManager, ObservableContent msgObservable,
                                    AccessSource accessSource, int pageSize, MailboxSearch search, boolean cacheOnly) {
        super(msgObservable, accessSource, dataManager, dataManager.getSearchCache(), pageSize, search, cacheOnly);
    }

    @Override
    protected void loadRange(int offset, int limit) {
        // Going backwards clamps lastOffset, so the range then starts at offset.
        if (lastOffset > offset) {
            lastOffset = offset;
        }
        // E.g. loadRange(20, 20) and then loadRange(40, 20) before the first one finishes: start
        // is 20, and the limit 20 + 40 - 20 = 40 covers both ranges.
        int start = lastOffset > 0 ? lastOffset : offset;
        super.loadRange(start, limit + offset - start);
        lastOffset = offset;
    }

    @Override
    public void onLoadFinished() {
        lastOffset = 0;
    }

    @Override
    public void loadMore() {
        setOffset(0);
        lastOffset = 0;
        super.loadMore();
    }
}
