package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * A screen that shows mail views; it tells which of them is the one on screen.
 */
public interface MailViewHost {

    MailViewFragment getActiveMailViewFragment();
}
