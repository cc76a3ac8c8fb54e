package ru.pelraro.ui.fragments.mailbox;

/**
 * The mailbox screen as its mail lists see it.
 */
public interface MailboxViewFragment {

    /**
     * In meta-thread mode the list shows one meta folder (Social, Discounts, Mailings) and no
     * meta thread rows.
     */
    boolean isMetaThreadsMode();
}
