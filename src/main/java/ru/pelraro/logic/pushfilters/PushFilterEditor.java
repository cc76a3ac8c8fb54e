/*
 * Writes push filter state through the data manager. mark sets an item filter active, markGroup
 * sets a group enabled, and getAccessor returns a new FilterAccessor on each call.
 */
package ru.pelraro.logic.pushfilters;

import android.content.Context;

import ru.pelraro.logic.content.impl.AccessCheckedBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class PushFilterEditor extends AccessCheckedBuilder<PushFilterEditor> {

    public PushFilterEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    public void mark(PushFilter filter, boolean enabled) {
        getDataManager().setPushFilterActive(filter, enabled);
    }

    public void markGroup(PushFilter filter, boolean enabled) {
        // A negative id, such as the -1 set by the group entity constructors, means there is no
        // stored row, so nothing is written.
        if (filter.getId() >= 0) {
            getDataManager().setPushFilterEnabled(filter, enabled);
        }
    }

    public FilterAccessor getAccessor() {
        return new FilterAccessor();
    }
}
