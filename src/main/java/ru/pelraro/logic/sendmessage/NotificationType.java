/*
 * Builds the notifications of a message being sent. Each constant holds the titles for a message
 * sent and a draft saved, plus the icon. build() creates the channel when needed, picks the title
 * from the options, and adds edit and cancel actions whose pending intents start the send service
 * with the message's ids.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import aol.mail.login.app.R;

/**
 * The states a message being sent is shown in, and LOGOUT: the notifications of an account
 * cancelled because it logs out. A waiting or failed message's notification offers to edit or
 * cancel it; the actions go to SendMailService.
 */
public enum NotificationType {
    /**
     * The sending title differs for drafts, while WAITING uses one title for both.
     */
    SENDING(R.string.notification_sending, R.string.notification_saving_draft, android.R.drawable.stat_sys_upload),
    WAITING(R.string.notification_waiting, R.string.notification_waiting, android.R.drawable.stat_sys_upload),
    ERROR(R.string.notification_send_error, R.string.notification_save_draft_error, android.R.drawable.stat_notify_error),
    /**
     * LOGOUT has no resources, and build() rejects it.
     */
    LOGOUT(0, 0, 0);

    static final String CHANNEL_ID = "send_mail";
    /**
     * The service is named by class, and setClassName binds it to this app's package, so the
     * intents are explicit.
     */
    private static final String SERVICE_CLASS = "ru.pelraro.logic.sendmessage.SendMailService";

    private final int titleRes;
    private final int draftTitleRes;
    private final int iconRes;

    NotificationType(int titleRes, int draftTitleRes, int iconRes) {
        this.titleRes = titleRes;
        this.draftTitleRes = draftTitleRes;
        this.iconRes = iconRes;
    }

    public Notification build(Context context, NotificationHeader header, NotificationOptions options, int id) {
        if (this == LOGOUT) {
            throw new UnsupportedOperationException("LOGOUT shows no notification");
        }
        // Channels exist from Android 8.0 on. Creating one that already exists with this id keeps
        // the user's settings for it, so calling this on every build does no harm. IMPORTANCE_LOW
        // shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_send_mail),
                            NotificationManager.IMPORTANCE_LOW));
        }
        // Only a SENDING notification is ongoing, so the user cannot swipe it away while the
        // message is sent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(options.isDraft() ? draftTitleRes : titleRes))
                .setContentText(header.getSubject())
                .setOngoing(this == SENDING);
        // WAITING and ERROR get the edit and cancel actions; the service finds the message through
        // the extras set in action().
        if (this != SENDING) {
            builder.addAction(0, context.getString(R.string.notification_action_edit),
                    action(context, "aol.mail.login.app.EDIT_NEW_MAIL", header, id));
            builder.addAction(0, context.getString(R.string.notification_action_cancel),
                    action(context, "aol.mail.login.app.CANCEL_MAIL", header, id));
        }
        return builder.build();
    }

    private PendingIntent action(Context context, String action, NotificationHeader header, int id) {
        Intent intent = new Intent().setClassName(context, SERVICE_CLASS)
                .setAction(action)
                .putExtra("params_id", header.getParamsId())
                .putExtra("account", header.getLogin())
                .putExtra("sending_message_id", header.getUniqMessageId())
                .putExtra("notification_type", this)
                .putExtra("notification_id", id);
        // The request code built from the action and the notification id keeps the intents of
        // different notifications apart. The cancel intents of notifications 7 and 8 differ only
        // in extras, so with one shared code FLAG_UPDATE_CURRENT would make them one PendingIntent
        // and overwrite its extras. Edit on notification 7 uses the hash of
        // "aol.mail.login.app.EDIT_NEW_MAIL7". FLAG_IMMUTABLE stops receiving apps from changing
        // the intent.
        return PendingIntent.getService(context, (action + id).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
