package ru.pelraro.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.a_2;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.fragments.settings.PushBaseSettingsActivity;
import ru.pelraro.fragments.settings.PushSettingsActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The new-mail notification of an account's folder. Made before the folder's mails are loaded
 * from the server, it keeps the ids of the folder's mails stored until then; run after the load,
 * it shows each unread mail of the folder that the load stored anew (but those of a sender the
 * account muted), on the account's new-mail channel (its sender and subject, unless the settings
 * hide them), under the tag and id
 * {@link NotificationHandler} clears, sets the app icon's unread count when that setting is on, and
 * tells the {@link ShowNotificationTaskListener} which mails it showed.
 */
@LogConfig(logLevel = Level.D, logTag = "ShowNotificationTask")
public class ShowNotificationTask implements Runnable {

    private static final Log LOG = Log.getLog(ShowNotificationTask.class);
    private static final String EXTRA_SUBJECT = "ru.pelraro.notification.subject";
    private static final String EXTRA_SENDER = "ru.pelraro.notification.sender";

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
     * either while the user has new-mail notifications off. The app icon's counter is set first.
     */
    @Override
    public void run() {
        // With the app icon counter on, the badge shows the unread count the load has just brought
        // up to date, new mail or none (as the notification settings set it).
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_counter_on_app_icon", false)) {
            try {
                a_2.a(context, CommonDataManager.from(context).getTotalUnreadCount());
            } catch (ShortcutBadgeException e) {
                LOG.e("Unable to set the badge", e);
            }
        }
        if (!storedIdsKnown || !PushBaseSettingsActivity.isPushEnabled(context)) {
            return;
        }
        List<MailMessage> newMails = new ArrayList<>();
        try {
            for (MailMessage mail : query(true)) {
                if (!storedIds.contains(mail.getId()) && !CommonDataManager.from(context).isAddressMuted(login, mail.getFrom())) {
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
        // The "hide the subject" and "hide the sender" options apply from the start; the subject and
        // the sender are kept for a refresh.
        boolean hideSubject = PushSettingsActivity.isPrivacySubjectEnabled(context);
        boolean hideSender = PushSettingsActivity.isPrivacySenderEnabled(context);
        for (MailMessage mail : newMails) {
            Bundle kept = new Bundle();
            kept.putCharSequence(EXTRA_SUBJECT, mail.getSubject());
            kept.putCharSequence(EXTRA_SENDER, mail.getFrom());
            manager.notify(login, NotificationHandler.notificationId(mail.getId()), new NotificationCompat.Builder(context,
                    NotificationChannelsCompat.getNewMessageChannelId(login))
                    .setSmallIcon(android.R.drawable.ic_dialog_email)
                    .setContentTitle(title(context, mail.getFrom(), hideSender))
                    .setContentText(hideSubject ? null : mail.getSubject())
                    .addExtras(kept)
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

    /**
     * The sender, or "New mail" while the sender is hidden.
     */
    private static CharSequence title(Context context, CharSequence sender, boolean hideSender) {
        return hideSender ? context.getString(R.string.notification_new_mail) : sender;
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
     * A tap opens the mailbox on the account's folder (an open mailbox takes it as a new intent),
     * as the sent mail's intent opens its folder, marked as opened from a notification.
     */
    private PendingIntent openApp() {
        Intent start = new Intent(context, SlideStackActivity.class)
                .setAction(context.getString(R.string.action_open_messages_folder))
                .putExtra("account", login)
                .putExtra("folder_id", folderId)
                .putExtra("extra_from_push", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, (login + folderId).hashCode(), start,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws the notifications already shown again, so that the privacy options "hide the subject"
     * (their text) and "hide the sender" (their title) apply to them; a hidden subject or sender is
     * kept with the notification.
     */
    public static void refreshNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hideSubject = PushSettingsActivity.isPrivacySubjectEnabled(context);
        boolean hideSender = PushSettingsActivity.isPrivacySenderEnabled(context);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            Bundle extras = notification.extras;
            CharSequence subject = extras.containsKey(EXTRA_SUBJECT) ? extras.getCharSequence(EXTRA_SUBJECT)
                    : extras.getCharSequence(Notification.EXTRA_TEXT);
            CharSequence sender = extras.containsKey(EXTRA_SENDER) ? extras.getCharSequence(EXTRA_SENDER)
                    : extras.getCharSequence(Notification.EXTRA_TITLE);
            Bundle kept = new Bundle();
            kept.putCharSequence(EXTRA_SUBJECT, subject);
            kept.putCharSequence(EXTRA_SENDER, sender);
            manager.notify(shown.getTag(), shown.getId(), Notification.Builder.recoverBuilder(context, notification)
                    .setContentTitle(title(context, sender, hideSender))
                    .setContentText(hideSubject ? null : subject).addExtras(kept).build());
        }
    }
}
