package ru.pelraro.ui;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The screen that changes the current account when one is picked in the drawer.
 */
public interface AccountSelectionListener {

    void switchAccount(MailboxProfile profile);
}
