package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.Detachable;

/**
 * A fragment that keeps the transition events it has accessed until they complete.
 */
public interface TransitionEventHost {

    void registerEvent(Detachable event);

    void unregisterDetachable(Detachable detachable);
}
