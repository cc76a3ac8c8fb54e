package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessage;

/**
 * Headers of stored mails.
 */
public class HeaderInfoFactory {

    private HeaderInfoFactory() {
    }

    /**
     * The header of one stored mail: comparable with the mail message, standing for it alone.
     */
    public static HeaderInfo create(MailMessage message) {
        long time = message.getDate() == null ? 0 : message.getDate().getTime();
        return new HeaderInfo(message.getId(), message.getMailThreadId(), message.getFolderId(), message.getAccountName(),
                null, null, message.getSubject(), time, message.isFlagged(), message.isUnread(), false, null, true, false);
    }
}
