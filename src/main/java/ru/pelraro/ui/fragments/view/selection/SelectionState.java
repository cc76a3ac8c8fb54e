package ru.pelraro.ui.fragments.view.selection;

/**
 * What the mass-operations bar offers for a list: in edit mode the actions on the selection; in
 * both modes select-all and, where the list has unread mails, marking them read.
 */
public class SelectionState {

    private final boolean editMode;
    private final boolean markReadAvailable;

    SelectionState(boolean editMode, boolean markReadAvailable) {
        this.editMode = editMode;
        this.markReadAvailable = markReadAvailable;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isMarkReadAvailable() {
        return markReadAvailable;
    }
}
