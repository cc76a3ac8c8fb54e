package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * A screen that shows a list of folders.
 */
public interface FoldersView {

    void showFolders(List<MailBoxFolder> folders);
}
