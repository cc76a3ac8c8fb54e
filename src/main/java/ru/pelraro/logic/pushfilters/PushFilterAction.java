package ru.pelraro.logic.pushfilters;

/**
 * A change of a push filter made here and not yet sent: which row changed and its state before.
 */
public interface PushFilterAction {

    enum Type {
        ITEM_CLICK, GROUP_CLICK
    }

    Type getType();

    Long getItemId();

    boolean getPreviousState();
}
