/*
 * Base for presenter-owned access events that remove themselves from the owner's event holder once
 * they finish, whether by completion, cancellation or handling.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;

public abstract class PresenterAccessEvent<T extends MailPresenterOwner, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = -2798813542424098719L;

    public PresenterAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public boolean onCancelled() {
        onEventComplete();
        return true;
    }

    @Override
    public void onEventComplete() {
        T owner = getOwner();
        if (owner != null) {
            owner.getEventHolder().remove(this);
        }
    }

    @Override
    public void handle(DataManager.ValueCallback2<C> callback) {
        // The finally block removes the event even if handling throws; when the owner is already
        // gone, removal is skipped.
        try {
            super.handle(callback);
        } finally {
            onEventComplete();
        }
    }

}
