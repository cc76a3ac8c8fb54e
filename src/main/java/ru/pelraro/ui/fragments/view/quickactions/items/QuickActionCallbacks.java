package ru.pelraro.ui.fragments.view.quickactions.items;

/**
 * Told when a row's quick actions were used.
 */
public interface QuickActionCallbacks {
    void onQuickActionClicked(QuickAction action);
}
