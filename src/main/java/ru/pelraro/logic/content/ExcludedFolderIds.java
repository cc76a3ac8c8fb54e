/*
 * Builds the set of folder ids to skip for one login: the ids from folder push filters selected
 * for that login, plus a fixed list of ids. isExcluded is a plain set lookup.
 */
package ru.pelraro.logic.content;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;

public class ExcludedFolderIds {

    private final Set<Long> ids = new HashSet<>();

    public ExcludedFolderIds(FilterAccessor pushFiltersAccessor, String login) {
        // Folder-type filters are narrowed with PushFilterByParams for this login and false, then
        // mapped to item ids. Duplicates collapse in the HashSet.
        ids.addAll(CollectionUtils.collect(
                ListUtils.select(pushFiltersAccessor.get(PushFilter.Type.FOLDER), new FilterAccessor.PushFilterByParams(login, false)),
                FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID));
        addSystemFolderIds();
    }

    // ids of system folders that are always excluded
    private void addSystemFolderIds() {
        ids.add(500001L);
        ids.add(500000L);
        ids.add(950L);
        ids.add(500002L);
        ids.add(500009L);
    }

    public boolean isExcluded(long folderId) {
        return ids.contains(folderId);
    }
}
