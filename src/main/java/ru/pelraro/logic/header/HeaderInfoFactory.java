package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;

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
                message.getFrom(), message.getTo(), message.getSubject(), time, message.isFlagged(), message.isUnread(),
                message.getTransactionCategory() == MailItemTransactionCategory.NEWS_LETTER, message.getTransactionCategory(), true, false);
    }
}
