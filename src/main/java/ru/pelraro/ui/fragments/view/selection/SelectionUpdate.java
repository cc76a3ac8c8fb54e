package ru.pelraro.ui.fragments.view.selection;

import ru.pelraro.config.Configuration;

/**
 * Builds the state of the mass-operations bar.
 */
public class SelectionUpdate {

    private boolean editMode;

    public SelectionUpdate setEditMode(boolean editMode) {
        this.editMode = editMode;
        return this;
    }

    /**
     * Marking read is offered where the list has unread mails and mass operations are on.
     */
    public SelectionState build(Configuration configuration, boolean hasUnread) {
        return new SelectionState(editMode, hasUnread && configuration.isMassOperationsEnabled());
    }
}
