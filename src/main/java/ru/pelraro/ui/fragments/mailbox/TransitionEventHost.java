package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;

/**
 * A fragment that keeps the transition events it has accessed until they complete.
 */
public interface TransitionEventHost {

    void registerEvent(BaseAccessEvent event);

    void unregisterDetachable(Detachable detachable);
}
