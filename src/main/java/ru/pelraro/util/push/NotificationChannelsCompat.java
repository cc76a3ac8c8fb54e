package ru.pelraro.util.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ru.pelraro.utils.Locator;

/**
 * The notification channels of new mail, one an account. Before Android O there are no channels
 * and the calls do nothing.
 */
public class NotificationChannelsCompat {

    private final Context context;

    public NotificationChannelsCompat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationChannelsCompat from(Context context) {
        return Locator.from(context).locate(NotificationChannelsCompat.class);
    }

    static String getNewMessageChannelId(String login) {
        return "new_message_" + login;
    }

    /**
     * Creates the account's channel; an existing channel keeps the user's settings.
     */
    public void initNewMessageUserChannel(String login) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(getNewMessageChannelId(login), login,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void deleteNewMessageUserChannel(String login) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().deleteNotificationChannel(getNewMessageChannelId(login));
        }
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
