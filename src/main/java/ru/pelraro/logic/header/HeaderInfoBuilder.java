package ru.pelraro.logic.header;

import android.text.TextUtils;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * The header of a mail once its content has loaded: the addresses and subject of the content, the
 * rest (ids, folder, time, flags) kept from the header the mail was opened with.
 */
public class HeaderInfoBuilder {

    private HeaderInfoBuilder() {
    }

    public static HeaderInfo build(MailMessageContent content, HeaderInfo header) {
        String subject = TextUtils.isEmpty(content.getSubject()) ? header.getSubject() : content.getSubject();
        String from = TextUtils.isEmpty(content.getFrom()) ? header.getFrom() : content.getFrom();
        String to = TextUtils.isEmpty(content.getTo()) ? header.getTo() : content.getTo();
        return new HeaderInfo(header.getMailMessageId(), header.getThreadId(), header.getFolderId(),
                header.getAccountName(), from, to, subject, header.getTime(), header.isFlagged(), header.isNew(),
                header.isNewsletter(), header.getMailCategory(), header.isComparableWithMailMessage(),
                header.hasMultipleMessages());
    }
}
