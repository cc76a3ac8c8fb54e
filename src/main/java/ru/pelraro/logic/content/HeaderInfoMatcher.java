/*
 * Tests through the visitor interface whether a mail item corresponds to the given HeaderInfo,
 * returning a Boolean. Messages match when their message ids are equal, and thread representations
 * match on a non-empty, equal thread id. Threads and meta threads never match.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.header.HeaderInfo;

public class HeaderInfoMatcher implements MailItemVisitor {

    @NonNull
    private final HeaderInfo headerInfo;

    public HeaderInfoMatcher(@NonNull HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    @Override
    public Object visit(MailMessage mailMessage) {
        return matchesMessage(mailMessage);
    }

    @Override
    public Object visit(MailThread mailThread) {
        return matchesThread(mailThread);
    }

    @Override
    public Object visit(MailThreadRepresentation mailThreadRepresentation) {
        return matchesRepresentation(mailThreadRepresentation);
    }

    @Override
    public Object visit(MetaThread metaThread) {
        return matchesMetaThread(metaThread);
    }

    public Boolean matchesMessage(MailMessage mailMessage) {
        // equals is called on the header's id, so the header's message id must be non-null; a null
        // id on the message just gives false.
        return headerInfo.getMailMessageId().equals(mailMessage.getMailMessageId());
    }

    public Boolean matchesRepresentation(MailThreadRepresentation mailThreadRepresentation) {
        // An empty or null header thread id returns false before equals runs, so it cannot match a
        // representation whose thread id is also empty.
        return !TextUtils.isEmpty(headerInfo.getThreadId())
                && headerInfo.getThreadId().equals(mailThreadRepresentation.getMailThreadId());
    }

    public Boolean matchesThread(MailThread mailThread) {
        return false;
    }

    public Boolean matchesMetaThread(MetaThread metaThread) {
        return false;
    }
}
