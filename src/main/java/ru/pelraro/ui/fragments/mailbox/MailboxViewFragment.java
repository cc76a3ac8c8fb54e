package ru.pelraro.ui.fragments.mailbox;

/**
 * A screen of the mailbox that shows snackbars.
 */
public interface MailboxViewFragment {

    /**
     * Shows the snackbar; true when it is handled.
     */
    boolean onDialogOption(SearchDialogOption searchDialogOption);
}
