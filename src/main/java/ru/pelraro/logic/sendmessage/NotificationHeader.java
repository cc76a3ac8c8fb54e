/*
 * Carries the fields a send notification needs about one queued message, copied from its stored
 * params. It is immutable once built, so the same header can describe the notification and also
 * tell which message holds the notification slot.
 */
package ru.pelraro.logic.sendmessage;

import java.io.Serializable;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;

/**
 * What a send notification tells of the message it stands for; travels in the intents of the
 * notification's actions.
 */
public class NotificationHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long paramsId;
    private final String uniqMessageId;
    private final String login;
    private final String subject;
    private final SendMessageReason sendMessageReason;

    /**
     * Private, so every header comes from from().
     */
    private NotificationHeader(long paramsId, String uniqMessageId, String login, String subject,
            SendMessageReason sendMessageReason) {
        this.paramsId = paramsId;
        this.uniqMessageId = uniqMessageId;
        this.login = login;
        this.subject = subject;
        this.sendMessageReason = sendMessageReason;
    }

    /**
     * The stored params' id identifies the message while it is sent.
     */
    public static NotificationHeader from(SendMessagePersistParamsImpl params) {
        // Both ids come from the same params id: id 42 gives paramsId 42 and uniqMessageId "42".
        return new NotificationHeader(params.getId(), String.valueOf(params.getId()), params.getLogin(),
                params.getSubject(), params.getSendMessageReason());
    }

    public long getParamsId() {
        return paramsId;
    }

    public String getUniqMessageId() {
        return uniqMessageId;
    }

    public String getLogin() {
        return login;
    }

    public String getSubject() {
        return subject;
    }

    public SendMessageReason getSendMessageReason() {
        return sendMessageReason;
    }
}
