package ru.pelraro.data.cmd.server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.FolderBase;

/**
 * Whether a stored folder list looks like a whole one from the server: it holds the inbox and no
 * folder twice.
 */
public class FoldersConsistencyChecker {

    private final List<MailBoxFolder> folders;

    public FoldersConsistencyChecker(List<MailBoxFolder> folders) {
        this.folders = folders;
    }

    public boolean isConsistent() {
        Set<Long> ids = new HashSet<>();
        boolean hasInbox = false;
        for (MailBoxFolder folder : folders) {
            if (!ids.add(folder.getId())) {
                return false;
            }
            hasInbox |= FolderBase.isIncoming(folder);
        }
        return hasInbox;
    }
}
