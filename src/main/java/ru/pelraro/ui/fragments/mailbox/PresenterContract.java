package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * What the compose screen's presenter asks of the screen.
 */
public interface PresenterContract {

    interface PresenterCallback {
        /**
         * Puts the screen's attachments into the mail that is about to be saved.
         */
        void fillAttachments(SendMessagePersistParamsImpl sendParams);
    }
}
