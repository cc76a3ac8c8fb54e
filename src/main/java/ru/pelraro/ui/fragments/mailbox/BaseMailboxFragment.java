package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * Base of the mailbox screens' fragments: their access-checked work runs as access events
 * through the host activity.
 */
public abstract class BaseMailboxFragment extends AbstractAccessFragment {

    /**
     * Runs the event while the fragment is attached; it is kept across the fragment's recreation.
     */
    public void performAccessEvent(BaseAccessEvent event) {
        executeEvent(event);
    }
}
