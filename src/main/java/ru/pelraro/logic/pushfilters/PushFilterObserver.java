/*
 * On any change to group or item push filter content, builds a fresh sync task from the controller
 * and executes it with a null argument.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.sync.SyncControllerImpl;

public class PushFilterObserver extends ResourceObserver {
    private final SyncControllerImpl mBuilder;

    public PushFilterObserver(SyncControllerImpl builder) {
        super(PushGroupFilterEntity.CONTENT_TYPE, PushGroupFilterEntity.CONTENT_ITEM_TYPE,
                PushFilterEntity.CONTENT_TYPE, PushFilterEntity.CONTENT_ITEM_TYPE);
        mBuilder = builder;
    }

    @Override
    public void onChanged() {
        mBuilder.build().execute(null);
    }
}
