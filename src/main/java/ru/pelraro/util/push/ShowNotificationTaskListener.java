package ru.pelraro.util.push;

import java.util.List;

/**
 * Told by {@link ShowNotificationTask} which new mails of an account it has shown.
 */
public interface ShowNotificationTaskListener {

    void onNotificationsShown(String login, List<String> messageIds);
}
