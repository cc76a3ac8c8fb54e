package ru.pelraro.logic.cmd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What a mark changed, kind by kind: for each folder, how many of its messages turned the state on
 * (set) or off (unset), and the threads they belong to.
 */
public class ChangeSet {

    private final Changes unreadChanges = new Changes();
    private final Changes flagChanges = new Changes();
    private final Changes totalChanges = new Changes();

    public Changes getUnreadChanges() {
        return unreadChanges;
    }

    public Changes getFlagChanges() {
        return flagChanges;
    }

    /**
     * The messages that came into (set) or left (unset) each folder.
     */
    public Changes getTotalChanges() {
        return totalChanges;
    }

    public static class Changes {

        private final Map<Long, Integer> folderDeltas = new HashMap<>();
        private final Set<String> threads = new HashSet<>();

        public void set(String threadId, long folderId) {
            add(threadId, folderId, 1);
        }

        public void unset(String threadId, long folderId) {
            add(threadId, folderId, -1);
        }

        private void add(String threadId, long folderId, int delta) {
            Integer old = folderDeltas.get(folderId);
            folderDeltas.put(folderId, (old == null ? 0 : old) + delta);
            if (threadId != null) {
                threads.add(threadId);
            }
        }

        /**
         * Per folder id: the number of messages set minus the number unset.
         */
        public Map<Long, Integer> getFolderDeltas() {
            return folderDeltas;
        }

        public Set<String> getThreads() {
            return threads;
        }
    }
}
