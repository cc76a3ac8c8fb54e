package ru.pelraro.ui.fragments.view.quickactions;

import java.util.List;

import ru.pelraro.ui.fragments.view.quickactions.items.QuickAction;

/**
 * The quick actions offered for one row of a mail list.
 */
public interface QuickActionsModel {
    List<QuickAction> getActions();

    void perform(QuickAction action);
}
