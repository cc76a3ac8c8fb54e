/*
 * Maps each kind of mail item to a Long key through the visitor interface. Messages, thread
 * representations and threads use the hash code of their id, widened to long, while a meta thread
 * uses its folder id directly.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class HashCodeVisitor implements MailItemVisitor {

    @Override
    public Object visit(MailMessage mailMessage) {
        return hashCodeOf(mailMessage);
    }

    @Override
    public Object visit(MailThread mailThread) {
        return hashCodeOf(mailThread);
    }

    @Override
    public Object visit(MailThreadRepresentation mailThreadRepresentation) {
        return hashCodeOf(mailThreadRepresentation);
    }

    @Override
    public Object visit(MetaThread metaThread) {
        return hashCodeOf(metaThread);
    }

    public Long hashCodeOf(MailMessage mailMessage) {
        // The int hash is widened, so the key stays within the int range, for example -5 stays -5,
        // and different ids can share a key.
        return (long) mailMessage.getMailMessageId().hashCode();
    }

    public Long hashCodeOf(MailThreadRepresentation mailThreadRepresentation) {
        return (long) mailThreadRepresentation.getLastMessageId().hashCode();
    }

    public Long hashCodeOf(MailThread mailThread) {
        return (long) mailThread.getId().hashCode();
    }

    public Long hashCodeOf(MetaThread metaThread) {
        return metaThread.getFolderId();
    }
}
