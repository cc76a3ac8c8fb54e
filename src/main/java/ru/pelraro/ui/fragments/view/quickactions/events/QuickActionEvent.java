package ru.pelraro.ui.fragments.view.quickactions.events;

/**
 * A row's quick actions were shown: the id of the row's item.
 */
public class QuickActionEvent {

    private final String itemId;

    public QuickActionEvent(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
