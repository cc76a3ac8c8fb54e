package ru.pelraro.logic.content;

/**
 * A mail being written together with the mail it answers or forwards (the linked mail): the
 * linked mail's addresses, subject, bodies and date, and its id as the sending-mode message id.
 */
public interface LinkedMessage {
    String getSendingModeMessageId();

    String getLinkedFromFull();

    String getLinkedFrom();

    String getLinkedTo();

    String getLinkedCc();

    String getLinkedBcc();

    String getLinkedSubject();

    String getLinkedHtmlBody();

    String getLinkedHtmlBodyPlain();

    long getLinkedDate();
}
