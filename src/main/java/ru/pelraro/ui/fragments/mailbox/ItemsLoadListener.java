package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.folders.CommonMailListController;

/**
 * Tells a mail list how its load ended: the failure of a refresh, the count of items loaded.
 */
public class ItemsLoadListener implements CommonMailListController.ResultListener {

    private final MailsAbstractFragment fragment;

    public ItemsLoadListener(MailsAbstractFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshResult(RefreshResult result) {
        fragment.onRefreshResult(result);
    }

    @Override
    public void onListLoaded(int itemsCount) {
        fragment.onListLoaded(itemsCount);
    }
}
