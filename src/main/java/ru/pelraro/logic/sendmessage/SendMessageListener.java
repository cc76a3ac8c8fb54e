package ru.pelraro.logic.sendmessage;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * What the send task asks of the service that runs it.
 */
public interface SendMessageListener {

    /**
     * A message the user has cancelled or opened for editing while it was queued.
     */
    boolean isIgnoredParamsId(Long paramsId);

    boolean hasNoPendingNotifications();

    void showNotification(SendMessagePersistParamsImpl params, NotificationType type, NotificationOptions options);

    void cancelNotifications(String uniqMessageId, String login, boolean active, NotificationType... types);
}
