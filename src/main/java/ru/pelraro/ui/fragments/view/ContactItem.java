package ru.pelraro.ui.fragments.view;

/**
 * A contact as an account sees it: its address, its name, and whether its mails' notifications are
 * muted.
 */
public interface ContactItem {

    String getEmail();

    String getName();

    String getAccount();

    boolean isMuted();
}
