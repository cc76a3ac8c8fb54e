/*
 * Keeps at most one push-filter loading listener at a time. subscribe detaches any earlier
 * listener, wraps the subscriber in a new OnFiltersLoadedListener, and asks the DataManager to
 * load filters with it. unsubscribe detaches the listener and forgets it.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;

public class FiltersLoadingController {
    private final DataManager dataManager;
    private final OnFiltersLoadedListener.Subscriber subscriber;
    private OnFiltersLoadedListener loadedListener;

    public FiltersLoadingController(OnFiltersLoadedListener.Subscriber subscriber,
                                    DataManager dataManager) {
        this.subscriber = subscriber;
        this.dataManager = dataManager;
    }

    public void subscribe() {
        if (loadedListener != null) {
            loadedListener.unsubscribe();
        }
        loadedListener = new OnFiltersLoadedListener(subscriber);
        dataManager.loadFilterAccessor(loadedListener);
    }

    public void unsubscribe() {
        if (loadedListener != null) {
            loadedListener.unsubscribe();
            // Clearing the field makes repeated unsubscribe calls do nothing.
            loadedListener = null;
        }
    }
}
