/*
 * Holds a fixed list of quick actions for a row and performs one by calling its click listener,
 * then telling the callbacks if any were given.
 */
package ru.pelraro.ui.fragments.view.quickactions.items;

import java.util.List;

import ru.pelraro.ui.fragments.view.quickactions.QuickActionsModel;

/**
 * The quick actions of a row; using one also tells the callbacks.
 */
public class QuickActionsAdapterItem implements QuickActionsModel {

    private final List<QuickAction> actions;
    private final QuickActionCallbacks callbacks;

    public QuickActionsAdapterItem(List<QuickAction> actions, QuickActionCallbacks callbacks) {
        this.actions = actions;
        this.callbacks = callbacks;
    }

    @Override
    public List<QuickAction> getActions() {
        return actions;
    }

    @Override
    public void perform(QuickAction action) {
        // The listener gets null as its view, so it has to work without the clicked view; it runs
        // before the callbacks hear of the action.
        action.getOnClickListener().onClick(null);
        if (callbacks != null) {
            callbacks.onQuickActionClicked(action);
        }
    }
}
