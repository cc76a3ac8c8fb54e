/*
 * Clears the notifications for one login by building clearing parameters for that login and
 * passing them to the context's notification handler.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

public class NotificationClearer implements AuthAccessProcessor.NotificationsRemover {

    @Override
    public void clearNotifications(String login, Context context) {
        ClearNotificationParams params = new ClearNotificationParams.Builder(login).build();
        NotificationHandler.from(context).clearNotification(params);
    }
}
