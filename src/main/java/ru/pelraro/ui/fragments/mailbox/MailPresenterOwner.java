package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.DetachableWatcher;

/**
 * Owns a mail presenter's access events: they stand in its event holder while they run.
 */
public interface MailPresenterOwner extends Attachable {

    DetachableWatcher getEventHolder();
}
