package ru.pelraro.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import aol.mail.login.app.R;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.fragments.settings.PushBaseSettingsActivity;
import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The new-mail notification of an account's folder. Made before the folder's mails are loaded
 * from the server, it keeps the ids of the folder's mails stored until then; run after the load,
 * it shows each unread mail of the folder that the load stored anew, on the account's new-mail
 * channel, under the tag and id {@link NotificationHandler} clears, and tells the
 * {@link ShowNotificationTaskListener} which mails it showed.
 */
@LogConfig(logLevel = Level.D, logTag = "ShowNotificationTask")
public class ShowNotificationTask implements Runnable {

    private static final Log LOG = Log.getLog(ShowNotificationTask.class);
    private static final String EXTRA_SUBJECT = "ru.pelraro.notification.subject";

    private final Context context;
    private final String login;
    private final long folderId;
    private final Set<String> storedIds = new HashSet<>();
    private boolean storedIdsKnown;

    public ShowNotificationTask(Context context, String login, long folderId) {
        this.context = context.getApplicationContext();
        this.login = login;
        this.folderId = folderId;
        try {
            for (MailMessage mail : query(false)) {
                storedIds.add(mail.getId());
            }
            storedIdsKnown = true;
        } catch (SQLException e) {
            LOG.e("Unable to read the stored mails of " + login, e);
        }
    }

    /**
     * Without the ids stored before the load, no mail can be told new, and none is shown; none
     * either while the user has new-mail notifications off.
     */
    @Override
    public void run() {
        if (!storedIdsKnown || !PushBaseSettingsActivity.isPushEnabled(context)) {
            return;
        }
        List<MailMessage> newMails = new ArrayList<>();
        try {
            for (MailMessage mail : query(true)) {
                if (!storedIds.contains(mail.getId())) {
                    newMails.add(mail);
                }
            }
        } catch (SQLException e) {
            LOG.e("Unable to read the new mails of " + login, e);
            return;
        }
        if (newMails.isEmpty()) {
            return;
        }
        NotificationChannelsCompat.from(context).initNewMessageUserChannel(login);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (MailMessage mail : newMails) {
            manager.notify(login, NotificationHandler.notificationId(mail.getId()), new NotificationCompat.Builder(context,
                    NotificationChannelsCompat.getNewMessageChannelId(login))
                    .setSmallIcon(android.R.drawable.ic_dialog_email)
                    .setContentTitle(context.getString(R.string.notification_new_mail))
                    .setContentText(mail.getSubject())
                    .setSubText(login)
                    .setWhen(mail.getDate() != null ? mail.getDate().getTime() : System.currentTimeMillis())
                    .setContentIntent(openApp())
                    .setAutoCancel(true)
                    .build());
            shown.add(mail.getId());
        }
        LOG.d("Shown " + shown.size() + " new mails of " + login);
        Locator.from(context).locate(ShowNotificationTaskListener.class).onNotificationsShown(login, shown);
    }

    private List<MailMessage> query(boolean unreadOnly) throws SQLException {
        Where<MailMessage, Integer> where = MailContentProvider.<MailMessage, Integer>getDao(context, MailMessage.class)
                .queryBuilder().where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(login))
                .and().eq("folder_id", new SelectArg(folderId));
        if (unreadOnly) {
            where.and().eq(MailMessage.COL_NAME_UNREAD, new SelectArg(true));
        }
        return where.query();
    }

    /**
     * A tap opens the app at its start.
     */
    private PendingIntent openApp() {
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, login.hashCode(), start,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws the notifications already shown again, so that the privacy option "hide the subject"
     * (their text) applies to them; a hidden subject is kept with the notification.
     */
    public static void refreshNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hideSubject = PushSettingsActivity.isPrivacySubjectEnabled(context);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            Bundle extras = notification.extras;
            CharSequence subject = extras.containsKey(EXTRA_SUBJECT) ? extras.getCharSequence(EXTRA_SUBJECT)
                    : extras.getCharSequence(Notification.EXTRA_TEXT);
            Bundle kept = new Bundle();
            kept.putCharSequence(EXTRA_SUBJECT, subject);
            manager.notify(shown.getTag(), shown.getId(), Notification.Builder.recoverBuilder(context, notification)
                    .setContentText(hideSubject ? null : subject).addExtras(kept).build());
        }
    }
}
