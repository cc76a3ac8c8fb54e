package ru.pelraro.logic.content;

/**
 * What a list load found: whether the list has items, whether it differs from the shown one, and
 * whether the server changed it.
 */
public class CountEvent {

    private final boolean hasItems;
    private final boolean hasChanges;
    private final boolean changed;

    public CountEvent(boolean hasItems, boolean hasChanges, boolean changed) {
        this.hasItems = hasItems;
        this.hasChanges = hasChanges;
        this.changed = changed;
    }

    public boolean hasItems() {
        return hasItems;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public boolean isChanged() {
        return changed;
    }
}
