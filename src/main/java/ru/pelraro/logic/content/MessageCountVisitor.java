/*
 * Returns an Integer message count for a mail item through the visitor interface: 1 for a single
 * message, the representation's own count for a thread representation, and 0 for a thread or a
 * meta thread.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MessageCountVisitor implements MailItemVisitor {

    @Override
    public Object visit(MailMessage mailMessage) {
        return countMessages(mailMessage);
    }

    @Override
    public Object visit(MailThread mailThread) {
        return countMessages(mailThread);
    }

    @Override
    public Object visit(MailThreadRepresentation mailThreadRepresentation) {
        return countMessages(mailThreadRepresentation);
    }

    @Override
    public Object visit(MetaThread metaThread) {
        return countMessages(metaThread);
    }

    public Integer countMessages(MailMessage mailMessage) {
        return 1;
    }

    public Integer countMessages(MetaThread metaThread) {
        return 0;
    }

    /**
     * This is the only case that reads a count from the item itself rather than returning a
     * constant.
     */
    public Integer countMessages(MailThreadRepresentation mailThreadRepresentation) {
        return mailThreadRepresentation.getMessagesCount();
    }

    public Integer countMessages(MailThread mailThread) {
        return 0;
    }
}
