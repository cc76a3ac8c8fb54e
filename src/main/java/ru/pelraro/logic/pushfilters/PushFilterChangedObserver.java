/*
 * Reacts to changes on the given push filter content types by calling subscribe() on the loading
 * controller, which starts the filters loading again. The two factories decide which types are
 * watched.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.ui.fragments.settings.FiltersLoadingController;

public class PushFilterChangedObserver extends ResourceObserver {
    private final FiltersLoadingController mLoader;

    public PushFilterChangedObserver(FiltersLoadingController loader, String ... uris) {
        super(uris);
        this.mLoader = loader;
    }

    @Override
    public void onChanged() {
        mLoader.subscribe();
    }

    /**
     * Watches only the group filter types, so a change to a single item filter does not trigger a
     * reload.
     */
    public static PushFilterChangedObserver createGroupFiltersChangeObserver(FiltersLoadingController loader) {
        return new PushFilterChangedObserver(loader, PushGroupFilterEntity.CONTENT_TYPE,
                PushGroupFilterEntity.CONTENT_ITEM_TYPE);
    }

    /**
     * Watches both group and item types, so a change to either kind reloads.
     */
    public static PushFilterChangedObserver createFiltersChangeObserver(FiltersLoadingController loader) {
        return new PushFilterChangedObserver(loader, PushGroupFilterEntity.CONTENT_TYPE,
                PushGroupFilterEntity.CONTENT_ITEM_TYPE, PushFilterEntity.CONTENT_TYPE,
                PushFilterEntity.CONTENT_ITEM_TYPE);
    }
}
