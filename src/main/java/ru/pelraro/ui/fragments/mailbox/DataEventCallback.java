/*
 * Routes each callback of a mail items load to parts of the controller. It keeps no state besides
 * the controller, so each call acts on whatever adapter, data source and wrapper the controller
 * returns at that moment.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.folders.MailItemsController;

/**
 * Hands a mail items list's loads to its controller: the items to its adapter and its data
 * source, the paging state to its adapter wrapper, the refresh state to its refresh layout.
 */
public class DataEventCallback<T extends MailItem<?>> implements EventCallback<DataEvent<T>> {

    private final MailItemsController<T, ?> controller;

    public DataEventCallback(MailItemsController<T, ?> controller) {
        this.controller = controller;
    }

    @Override
    public void onItemLoaded(DataEvent<T> result, int itemsCount) {
        // The adapter gets the new items before the data source is told of the load.
        controller.getAdapter().setItems(result.getItems());
        controller.getDataSource().onDataReceived(result);
    }

    @Override
    public void onDataLoaded(CountEvent countEvent) {
        controller.getDataSource().onSource(countEvent);
    }

    /**
     * Finishing, a refresh result and a network change to not-refreshing each end in hideRefresh,
     * so the indicator is hidden after any of them.
     */
    @Override
    public void onFinished() {
        controller.hideRefresh();
    }

    @Override
    public void onStatusChanged(boolean hasMore) {
        controller.getAdapterWrapper().setHasMore(hasMore);
    }

    @Override
    public void onNetworkChanged(boolean refreshing) {
        // The refresh indicator follows the flag: true shows it, false hides it.
        if (refreshing) {
            controller.showRefresh();
        } else {
            controller.hideRefresh();
        }
    }

    @Override
    public void onFolderRefreshed(long timestamp) {
        controller.getDataSource().onTimestamp(timestamp);
    }

    @Override
    public void onRefreshResult(RefreshResult refreshResult) {
        controller.hideRefresh();
    }
}
