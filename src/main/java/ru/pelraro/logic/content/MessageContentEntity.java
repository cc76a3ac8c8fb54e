/*
 * Immutable holder of a message's addresses, subject, id, date, and HTML and plain bodies, exposed
 * through the BodyBuilder getters. It can be built directly, as an all-null entity with date 0 via
 * empty, or from a LinkedMessage via fromLinked. Equality and hashing compare most fields but
 * leave out from and bcc.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.fragments.mailbox.newmail.BodyBuilder;

public class MessageContentEntity implements BodyBuilder {
    private final String fromFull;
    private final String from;
    private final String to;
    private final String cc;
    private final String bcc;
    private final String bodyPlain;
    private final long fullDate;
    private final String subject;
    private final String id;
    private final String bodyHtml;

    /**
     * The argument order differs from the field order: subject and id come before the HTML body,
     * then the plain body, then the date. Swapping mBody and mBodyPlain would silently exchange
     * the two bodies.
     */
    public MessageContentEntity(String mFromFull, String from, String mTo, String cc, String bcc, String mSubj, String id, String mBody, String mBodyPlain, long fullDate) {
        this.fromFull = mFromFull;
        this.from = from;
        this.to = mTo;
        this.cc = cc;
        this.bcc = bcc;
        this.bodyPlain = mBodyPlain;
        this.fullDate = fullDate;
        this.subject = mSubj;
        this.id = id;
        this.bodyHtml = mBody;
    }

    @Override
    public String getFromFull() {
        return fromFull;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getCC() {
        return cc;
    }

    @Override
    public long getFullDate() {
        return fullDate;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getBodyHTML() {
        return bodyHtml;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getBcc() {
        return bcc;
    }

    @Override
    public String getBodyPlain() {
        return bodyPlain;
    }

    /**
     * Compares fullDate first, then fromFull, to, cc, subject, id and the plain and HTML bodies
     * with null-safe checks. from and bcc are not compared, so two entities that differ only there
     * are equal. Any subclass instance passes the instanceof test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageContentEntity)) {
            return false;
        }

        MessageContentEntity that = (MessageContentEntity) o;

        if (fullDate != that.fullDate) {
            return false;
        }
        if (fromFull != null ? !fromFull.equals(that.fromFull) : that.fromFull != null) {
            return false;
        }
        if (to != null ? !to.equals(that.to) : that.to != null) {
            return false;
        }
        if (cc != null ? !cc.equals(that.cc) : that.cc != null) {
            return false;
        }
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) {
            return false;
        }
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        if (bodyPlain != null ? !bodyPlain.equals(that.bodyPlain) : that.bodyPlain != null) {
            return false;
        }
        return bodyHtml != null ? bodyHtml.equals(that.bodyHtml) : that.bodyHtml == null;

    }

    /**
     * Uses the same fields as equals, so equal objects get equal hashes. Each step multiplies by
     * 31 and adds the next field's hash, or 0 for null. The long date is folded into an int by
     * XORing its high and low halves, so 2^32 + 1 folds to 0.
     */
    @Override
    public int hashCode() {
        int result = fromFull != null ? fromFull.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (cc != null ? cc.hashCode() : 0);
        result = 31 * result + (int) (fullDate ^ (fullDate >>> 32));
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (bodyPlain != null ? bodyPlain.hashCode() : 0);
        result = 31 * result + (bodyHtml != null ? bodyHtml.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only fromFull, to, cc, date and subject; from, bcc, id and both bodies are left
        // out.
        return "MessageContentEntityImpl{" +
                "mFromFull='" + fromFull + '\'' +
                ", mTo='" + to + '\'' +
                ", mCC='" + cc + '\'' +
                ", mFullDate=" + fullDate +
                ", mSubj='" + subject + '\'' +
                '}';
    }

    public static MessageContentEntity empty() {
        return new MessageContentEntity(null, null, null, null, null, null, null, null, null, 0L);
    }

    /**
     * Copies each linked field into the matching slot. The entity's id is the message's
     * sending-mode id, and its date is the linked date.
     */
    public static BodyBuilder fromLinked(LinkedMessage message) {
        return new MessageContentEntity(message.getLinkedFromFull(), message.getLinkedFrom(), message.getLinkedTo(),
                message.getLinkedCc(), message.getLinkedBcc(), message.getLinkedSubject(),
                message.getSendingModeMessageId(), message.getLinkedHtmlBody(), message.getLinkedHtmlBodyPlain(),
                message.getLinkedDate());
    }
}
