package ru.pelraro.ui.fragments.mailbox.newmail;

/**
 * The fields of the mail a new body quotes (a reply or a forward): its senders, addresses,
 * date, subject, id and bodies.
 */
public interface BodyBuilder {
    String getFromFull();

    String getFrom();

    String getTo();

    String getCC();

    String getBcc();

    long getFullDate();

    String getSubject();

    String getId();

    String getBodyHTML();

    String getBodyPlain();
}
