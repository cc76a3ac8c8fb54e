/*
 * Paged loader for mail items: it passes the load event, page size, initial id and cacheOnly flag
 * to PagedContentLoader and wraps a new MailItemLoader in a CachedContentLoader. The access
 * source, repository and data manager given here are shared by both the cached loader and the
 * inner item loader.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.CachedContentLoader;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItem;

public class PagedMailItemLoader<T extends MailItem<?>, ID> extends PagedContentLoader<ID, DataEvent<T>> {

    public PagedMailItemLoader(ObservableContent loadedEvent, AccessSource contentManager,
                               DataManager dataManager, CrudDataSource<T, ID> repository,
                               int pageSize, ID initialId, boolean cacheOnly) {
        // Each PagedMailItemLoader gets its own MailItemLoader, so its pending-command tracking is
        // not shared with other instances.
        super(loadedEvent, pageSize, initialId, cacheOnly, new CachedContentLoader<>(
                contentManager, repository,
                dataManager, new MailItemLoader<>(contentManager, repository, dataManager)));
    }
}
