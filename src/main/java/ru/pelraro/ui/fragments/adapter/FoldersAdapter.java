/*
 * Drops the excluded folder ids before FolderListAdapter stores the list, so counts, items and ids
 * all see only the folders that are kept.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Folders to choose from, without the excluded ones.
 */
public class FoldersAdapter extends FolderListAdapter {

    private final long[] excludedIds;

    public FoldersAdapter(Context context, long[] excludedIds) {
        super(context);
        // Null means nothing is excluded.
        this.excludedIds = excludedIds != null ? excludedIds : new long[0];
    }

    @Override
    public void setFolders(List<MailBoxFolder> folders) {
        List<MailBoxFolder> shown = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            if (!isExcluded(folder.getId())) {
                shown.add(folder);
            }
        }
        super.setFolders(shown);
    }

    /**
     * Scans the excluded ids once for each folder.
     */
    private boolean isExcluded(long id) {
        for (long excluded : excludedIds) {
            if (excluded == id) {
                return true;
            }
        }
        return false;
    }
}
