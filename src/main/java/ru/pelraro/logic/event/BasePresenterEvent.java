/*
 * Base for access events whose owner is a presenter rather than a view. On attach, the given owner
 * is swapped for the presenter supplied by its presenter provider's listener; that presenter goes
 * to the parent's attach logic and then to the onAttached hook. The app context and the completion
 * cleanup both go through the current owner's presenter provider, and both do nothing once no
 * owner is held.
 */
package ru.pelraro.logic.event;

import android.content.Context;

import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.ui.fragments.mailbox.PresenterOwner;
import ru.pelraro.ui.fragments.mailbox.PresenterProvider;

public abstract class BasePresenterEvent<View extends PresenterOwner.PresenterView,
        Provider extends PresenterProvider<PresenterProvider.PresenterProviderListener<T>>,
        T extends PresenterOwner<View, Provider> & Attachable, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = -2798813542424098719L;

    public BasePresenterEvent(T owner) {
        super(owner);
    }

    @Override
    public void onAttach(T owner) {
        // The actual owner is resolved through the presenter provider of the attached one
        PresenterOwner presenterOwner = owner.getPresenterProvider().getListener().providePresenter();
        // The unchecked cast assumes the provided presenter is a T; onAttached receives the same
        // presenter after the parent's attach logic has run.
        super.onAttach((T) presenterOwner);
        onAttached((T) presenterOwner);
    }

    @Override
    public Context getAppContext() {
        T owner = getOwner();
        // Returns null when no owner is held, instead of reaching into a provider.
        return owner == null ? null : owner.getPresenterProvider().getDataManager().getApplication();
    }

    @Override
    public void onEventComplete() {
        PresenterOwner owner = getOwner();
        if (owner != null) {
            // On completion the event removes itself from the provider's detachables; with no
            // owner there is nothing to unregister.
            owner.getPresenterProvider().unregisterDetachable(this);
        }
    }

    /**
     * Hook for subclasses, empty by default.
     */
    protected void onAttached(T owner) {

    }
}
