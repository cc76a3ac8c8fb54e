package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.Detachable;

/**
 * Runs a presenter's access events in the screen part that hosts the presenter.
 */
public interface PresenterProvider<L extends PresenterProvider.PresenterProviderListener> {

    L getListener();

    CommonDataManager getDataManager();

    /**
     * Takes an event that delivered its result.
     */
    void dispatchEvent(BaseAccessEvent event);

    /**
     * Runs the event and keeps track of it.
     */
    void executeEvent(BaseAccessEvent event);

    void unregisterDetachable(Detachable detachable);

    /**
     * The screen part that hosts a presenter.
     */
    interface PresenterProviderListener<T> {
        T providePresenter();
    }
}
