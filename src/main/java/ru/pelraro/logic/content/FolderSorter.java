package ru.pelraro.logic.content;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Puts folders in the order they are stored and shown: by id, so the system folders (the low ids)
 * come first.
 */
public class FolderSorter {

    private static final Comparator<MailBoxFolder> BY_ID = new Comparator<MailBoxFolder>() {
        @Override
        public int compare(MailBoxFolder first, MailBoxFolder second) {
            return first.getId().compareTo(second.getId());
        }
    };

    public void sort(List<MailBoxFolder> folders) {
        Collections.sort(folders, BY_ID);
    }
}
