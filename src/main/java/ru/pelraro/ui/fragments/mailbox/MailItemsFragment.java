package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * A fragment that shows a list loaded by mail items events; R is the receiver those events hand
 * their results to.
 */
public abstract class MailItemsFragment<R> extends AbstractAccessFragment {

    public abstract R getReceiver();

    /**
     * Detaches the event and stops watching it, so the next start makes a new one.
     */
    public void releaseEvent(BaseAccessEvent event) {
        cancelDetachable(event);
    }
}
