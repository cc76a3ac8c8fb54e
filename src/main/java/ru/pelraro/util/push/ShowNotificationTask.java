package ru.pelraro.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import ru.pelraro.fragments.settings.PushSettingsActivity;

/**
 * The app's new-mail notifications.
 */
public class ShowNotificationTask {

    private static final String EXTRA_SENDER = "ru.pelraro.notification.sender";
    private static final String EXTRA_SUBJECT = "ru.pelraro.notification.subject";

    /**
     * Draws the notifications already shown again, so that the privacy options (hide the sender,
     * the title; hide the subject, the text) apply to them; what they hide is kept with them.
     */
    public static void refreshNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hideSender = PushSettingsActivity.isPrivacySenderEnabled(context);
        boolean hideSubject = PushSettingsActivity.isPrivacySubjectEnabled(context);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            Bundle extras = notification.extras;
            CharSequence sender = extras.containsKey(EXTRA_SENDER) ? extras.getCharSequence(EXTRA_SENDER)
                    : extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence subject = extras.containsKey(EXTRA_SUBJECT) ? extras.getCharSequence(EXTRA_SUBJECT)
                    : extras.getCharSequence(Notification.EXTRA_TEXT);
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
            builder.setContentTitle(hideSender ? null : sender).setContentText(hideSubject ? null : subject);
            Bundle kept = new Bundle();
            kept.putCharSequence(EXTRA_SENDER, sender);
            kept.putCharSequence(EXTRA_SUBJECT, subject);
            builder.addExtras(kept);
            manager.notify(shown.getTag(), shown.getId(), builder.build());
        }
    }
}
