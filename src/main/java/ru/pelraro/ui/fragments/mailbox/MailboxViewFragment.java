package ru.pelraro.ui.fragments.mailbox;

/**
 * The mailbox screen as its mail lists see it.
 */
public interface MailboxViewFragment {

    /**
     * In meta-thread mode the list shows one meta folder (Social, Discounts, Mailings) and no
     * meta thread rows. A screen with no mail list is never in it.
     */
    default boolean isMetaThreadsMode() {
        return false;
    }

    /**
     * Shows the snackbar; true when it is handled. A screen without snackbars handles none.
     */
    default boolean onDialogOption(SearchDialogOption searchDialogOption) {
        return false;
    }

    /**
     * Shows the snackbar (the name the lists and the attachments screen use).
     */
    default boolean showSnackbar(SearchDialogOption option) {
        return onDialogOption(option);
    }
}
