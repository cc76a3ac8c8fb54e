/*
 * Counts sync calls and reports when a reset is due: on a first sync (an empty or inconsistent
 * folder list), or once 20 calls have been counted since the last reset, after which the count
 * restarts at 1.
 */
package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cmd.server.FoldersConsistencyChecker;
import ru.pelraro.data.entities.MailBoxFolder;

class FolderSyncThrottle {
    private int count;

    public boolean checkAndCount(List<MailBoxFolder> folders) {
        boolean isFirstSync = folders.size() == 0 || !new FoldersConsistencyChecker(folders).isConsistent();
        boolean reset = isFirstSync || isLimitReached();
        if (reset) {
            reset();
        }
        count++;
        return reset;
    }

    private void reset() {
        count = 0;
    }

    private boolean isLimitReached() {
        return count >= 20;
    }
}
