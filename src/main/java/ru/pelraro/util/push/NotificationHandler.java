package ru.pelraro.util.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import ru.pelraro.logic.content.CancelNotificationParams;
import ru.pelraro.logic.content.NotificationCanceller;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Clears the app's notifications of an account. A new-mail notification is posted with the
 * account's login as its tag and {@link #notificationId} of the message as its id; the account's
 * error notification with the tag {@link #errorTag} and the id {@link #ERROR_NOTIFICATION_ID}.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationHandler")
public class NotificationHandler implements NotificationCanceller {

    private static final Log log = Log.getLog(NotificationHandler.class);

    private static final int ERROR_NOTIFICATION_ID = 1;

    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationHandler from(Context context) {
        return Locator.from(context).locate(NotificationHandler.class);
    }

    static int notificationId(String messageId) {
        return messageId.hashCode();
    }

    private static String errorTag(String login) {
        return "error:" + login;
    }

    public void clearNotification(ClearNotificationParams params) {
        NotificationManager manager = getManager();
        String login = params.getLogin();
        if (!params.getMessageIds().isEmpty()) {
            for (String messageId : params.getMessageIds()) {
                manager.cancel(login, notificationId(messageId));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                if (login.equals(notification.getTag())) {
                    manager.cancel(notification.getTag(), notification.getId());
                }
            }
        }
        log.d("Cleared notifications of " + login + " " + params.getMessageIds());
    }

    /**
     * Takes down all notifications of the params' account, its error notification too.
     */
    @Override
    public void cancel(CancelNotificationParams params) {
        clearNotification(new ClearNotificationParams.Builder(params.getLogin()).build());
        clearErrorNotification(params.getLogin());
    }

    public void clearErrorNotification(String login) {
        getManager().cancel(errorTag(login), ERROR_NOTIFICATION_ID);
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
