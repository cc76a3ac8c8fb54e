package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;

/**
 * An adapter whose rows show the folder of their mail, for the screen it is given.
 */
public interface FolderAwareAdapter {

    void setFolderListener(MailboxViewFragment screen);
}
