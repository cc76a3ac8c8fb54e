package ru.pelraro.ui.fragments.mailbox;

/**
 * Why a list entered edit mode: a row was selected (long press or its check) or all were.
 */
public enum EnablingEditModeReason {
    ITEM_SELECTED,
    SELECT_ALL
}
