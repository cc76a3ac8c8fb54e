package ru.pelraro.logic.content;

/**
 * The state of a loaded mail item list, passed with each load result to the list's listeners.
 */
public class MailItemListState extends CountEvent {

    public MailItemListState(boolean hasItems, boolean hasChanges, boolean changed) {
        super(hasItems, hasChanges, changed);
    }
}
