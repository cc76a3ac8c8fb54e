package ru.pelraro.ui.fragments.mailbox;

/**
 * Why a list left edit mode: the last row was unselected, or edit mode was closed (close button,
 * back, a new search).
 */
public enum DisablingEditModeReason {
    NOTHING_SELECTED,
    CLOSED
}
