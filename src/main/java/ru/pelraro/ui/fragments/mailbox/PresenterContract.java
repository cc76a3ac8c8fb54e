package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * What the compose screen's presenter asks of the screen.
 */
public interface PresenterContract {

    /**
     * The "mailto:" link inside the link (up to its query or the end), or null when it has none:
     * "https://host/r?u=mailto:ann@host" gives "mailto:ann@host".
     */
    static String findMailto(String link) {
        int start = link == null ? -1 : link.toLowerCase(java.util.Locale.ROOT).indexOf("mailto:");
        if (start < 0) {
            return null;
        }
        int end = link.indexOf('?', start);
        return link.substring(start, end < 0 ? link.length() : end);
    }

    /**
     * Told when a mail's page could not load its content.
     */
    interface LoadingErrorListener {
        void onLoadingError();
    }

    interface PresenterCallback {
        /**
         * Puts the screen's attachments into the mail that is about to be saved.
         */
        void fillAttachments(SendMessagePersistParamsImpl sendParams);
    }
}
