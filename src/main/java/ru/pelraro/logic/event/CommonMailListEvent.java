/*
 * Loads message lists for one container, identified by a Long id, as pages of folder entities;
 * delivery to the fragment comes from the parent classes.
 */
package ru.pelraro.logic.event;

import java.util.List;

import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommonMailListEvent")
public class CommonMailListEvent extends CommonMailItemsEvent<Long> {

    private static final long serialVersionUID = -5653365328438054256L;

    public CommonMailListEvent(MailItemsFragment fragment, Params<Long> params) {
        super(fragment, params);
    }

    @Override
    protected PagedContentLoader<Long, List<FolderEntity<?>>> createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        // The container id and the meta-thread flag in the params decide what the data manager
        // loads; the same params drive every access of this event.
        return dataManager.loadMessageLists(callback, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }


}
