package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;

/**
 * A screen part that runs access events and keeps track of them while it lives.
 */
public interface MailboxAware {

    /**
     * Keeps track of the event and runs it; ignored while detached from the activity.
     */
    void executeEvent(BaseAccessEvent event);

    /**
     * Runs the event without keeping track of it.
     */
    void dispatchEvent(BaseAccessEvent event);

    /**
     * Keeps track of the detachable without running it.
     */
    void registerDetachable(Detachable detachable);

    /**
     * Keeps track of the event unless it is tracked already.
     */
    void registerEvent(Detachable event);
}
