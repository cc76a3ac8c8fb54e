/*
 * Runs queued outgoing-mail sends in a background service and keeps their status notifications in
 * step with the user's edit, cancel and logout taps. onStartCommand reacts at once on the main
 * thread, by cancelling notifications, stopping a matching send or opening the editor, and then
 * hands the same intent to onHandleIntent. There, on the worker thread, the stored send parameters
 * are changed, notifications are restored and one SendMessageTask runs to completion. The task
 * calls back through the SendMessageListener methods to show or cancel notifications and to skip
 * parameter ids the user has pulled back. A static per-account set of notification ids and a
 * static registry of the shared slot's owner are shared by every call path.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.cmd.sendmessage.ChangeMessagePersistParamsStateCmd;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByLogin;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByState;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessageParamsForNotifications;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.ui.writemail.EditNewMailActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.SafeInitIntentService;

@LogConfig(logTag = "SendMailService", logLevel = Level.D)
public class SendMailService extends SafeInitIntentService implements SendMessageListener {
    // Shared id of the foreground "sending" notification
    private static final int SENDING_NOTIFICATION_ID = 1111;
    /**
     * Static, so tracked ids outlive a single service instance; it is read and written only
     * through the synchronized helpers below.
     */
    private static final Map<String, Set<Integer>> notificationIdsByAccount = new HashMap<>();
    /**
     * Locked by postNotification and cancelNotifications when deciding whether a message owns the
     * shared notification slot.
     */
    private static final NotificationRegistry registry = new NotificationRegistry();
    /**
     * Guards sendTask, which the main thread reads in cancelSendingIf while the worker thread
     * creates and clears it.
     */
    private final Object stateLock = new Object();
    /**
     * Parameter ids the user has just edited or cancelled; the main thread adds them before the
     * worker thread has persisted the change, so the running task can skip them via
     * isIgnoredParamsId.
     */
    private final ConcurrentSkipListSet<Long> ignoredParamsIds = new ConcurrentSkipListSet<>();

    private SendMessageTask sendTask;

    public SendMailService() {
        super(SendMailService.class.getSimpleName());
    }

    /**
     * The main-thread half of each action runs here so taps take effect immediately, even while
     * the worker thread is still busy with an earlier send.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("aol.mail.login.app.EDIT_NEW_MAIL")) {
                handleEditNewMail(intent);
            } else if (intent.getAction().equals("aol.mail.login.app.CANCEL_MAIL")) {
                handleCancelMail(intent);
            } else if (intent.getAction().equals("aol.mail.login.app.ACCOUNT_LOGOUT")) {
                handleAccountLogout(intent);
            } else if (intent.getAction().equals("aol.mail.login.app.SEND_NEW_MAIL")) {
                handleSendNewMail(intent);
            }
        }

        // The super call queues the intent for onHandleIntent. Its own return value is replaced so
        // that a killed process gets the intent redelivered.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    private void handleSendNewMail(Intent intent) {
        final Serializable nh = intent.getSerializableExtra("notification_header");
        if (nh != null) {
            // With no tracked notification ids at all, nothing is posted for the new message here.
            final boolean hasPendingNotifications = !getAllNotificationIds().isEmpty();
            if (!hasPendingNotifications) {
                return;
            }

            NotificationHeader header = (NotificationHeader) nh;

            final NotificationOptions options = NotificationOptions.builder()
                    .setDraft(header.getSendMessageReason() == SendMessageReason.DRAFT)
                    .build();

            // Clears any earlier error notification for this message before posting it as waiting
            // in the shared slot.
            cancelNotifications(header.getUniqMessageId(), header.getLogin(), true, NotificationType.ERROR);

            postNotification(header, NotificationType.WAITING, options, true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A partial wake lock keeps the CPU running for the whole send; it is released in the
        // finally block whatever happens.
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "send_mail_service_wake_lock_tag");
        try {
            wl.acquire();
            long paramsId = intent.getLongExtra("params_id", -1L);
            if (intent.getAction() != null) {
                // getLongExtra yields -1 when no id was sent, so only real ids reach the
                // persistence commands. The id is un-ignored once its new state is being written.
                if (paramsId >= 0) {
                    unignoreParamsId(paramsId);
                    if (intent.getAction().equals("aol.mail.login.app.EDIT_NEW_MAIL")) {
                        new ChangeMessagePersistParamsStateCmd(getApplicationContext(), new ChangeMessagePersistParamsStateCmd
                                .Params(paramsId, SendMessageState.EDIT)).execute();
                    } else if (intent.getAction().equals("aol.mail.login.app.CANCEL_MAIL")) {
                        new DeleteSendMessageParamsCmd(getApplicationContext(), paramsId).execute();
                    }
                }
                if (intent.getAction().equals("aol.mail.login.app.ACCOUNT_LOGOUT")) {
                    final String login = intent.getStringExtra("account");
                    new DeleteAllSendMessageParamsCmdByLogin(getApplicationContext(), login).execute();
                }
            }

            // Re-posts waiting notifications for stored messages that no longer have one, for
            // example after a restart.
            restoreNotifications();

            SendMessageTask task;
            synchronized (stateLock) {
                // Published under the lock so cancelSendingIf on the main thread can cancel this
                // task while execute() blocks the worker thread.
                task = sendTask = new SendMessageTask(getApplicationContext(), this);
            }
            task.execute();

            synchronized (stateLock) {
                sendTask = null;
            }
        } catch (Exception e) {
            // The failing message is switched to the ERROR state here, and the finally block then
            // deletes every ERROR-state record, this one included.
            synchronized (stateLock) {
                markSendingAsError();
            }
            throw e;
        } finally {
            deleteErrorParams();
            // Removes the foreground sending notification even if the task ended without
            // cancelling it.
            stopForeground(true);
            wl.release();
        }
    }

    /**
     * Takes a snapshot of tracked ids before querying, then skips each stored message that already
     * shows a waiting or error notification.
     */
    private void restoreNotifications() {
        Set<Integer> ids = getAllNotificationIds();
        CommandResult.Result<SendMessagePersistParamsImpl, Long> response =
                (CommandResult.Result) new SelectSendMessageParamsForNotifications(getApplicationContext())
                        .execute();
        if (DatabaseCommand.statusOK(response) && response.getList() != null) {
            // Posting is skipped only when no ids are tracked and exactly one row came back; an
            // empty list never enters the loop anyway.
            boolean hasPendingNotifications = !ids.isEmpty() || response.getList().size() != 1;
            if (hasPendingNotifications) {
                for (int i = 0; i < response.getList().size(); i++) {
                    NotificationHeader header = NotificationHeader.from(response.getList().get(i));
                    int waitingNotificationId = notificationId(header, NotificationType.WAITING);
                    int errorNotificationId = notificationId(header, NotificationType.ERROR);
                    // Only the last row is posted as active, so only it may take the shared slot.
                    // With three rows, rows 0 and 1 get per-message ids and row 2 gets the shared
                    // id unless the registry shows SENDING.
                    boolean lastParam = i == response.getList().size() - 1;
                    if (!ids.contains(waitingNotificationId) && !ids.contains(errorNotificationId)) {
                        cancelNotifications(header.getUniqMessageId(), header.getLogin(), false, NotificationType.ERROR);
                        postNotification(header, NotificationType.WAITING, NotificationOptions.defaults(), lastParam);
                    }
                }
            }
        }
    }

    @Override
    public boolean isIgnoredParamsId(Long paramsId) {
        return ignoredParamsIds.contains(paramsId);
    }

    @Override
    public boolean hasNoPendingNotifications() {
        return getAllNotificationIds().isEmpty();
    }

    private void unignoreParamsId(Long paramsId) {
        ignoredParamsIds.remove(paramsId);
    }

    /**
     * An empty or missing account does nothing; otherwise a send in progress for that login is
     * stopped and all its tracked notifications are removed.
     */
    private void handleAccountLogout(Intent intent) {
        String account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            cancelSendingIf(new AccountFilter(account));
            cancelAccountNotifications(account);
        }
    }

    private void handleEditNewMail(Intent intent) {
        String sendingMessageId = intent.getStringExtra("sending_message_id");
        String login = intent.getStringExtra("account");
        // Boxed from a primitive default of -1, which ignoreParamsId filters out.
        Long paramsId = intent.getLongExtra("params_id", -1);
        ignoreParamsId(paramsId);

        NotificationType nt = (NotificationType) intent.getSerializableExtra("notification_type");
        int notificationId = intent.getIntExtra("notification_id", 0);
        // The notification is cancelled only when the tapped intent carried all three extras; the
        // send is cancelled and the editor opened regardless.
        if (sendingMessageId != null && nt != null && notificationId != 0) {
            removeNotificationId(login, notificationId);
            final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            notificationManagerCompat.cancel(notificationId);
            cancelNotifications(sendingMessageId, login, true, nt);
            // Closes the notification shade so the editor opened below is visible.
            collapseNotificationShade();
        }
        cancelSendingIf(new IdFilter(paramsId));
        openEditActivity(paramsId, login);
    }

    private void handleCancelMail(Intent intent) {
        String sendingMessageId = intent.getStringExtra("sending_message_id");
        Long paramsId = intent.getLongExtra("params_id", -1);
        String login = intent.getStringExtra("account");
        ignoreParamsId(paramsId);

        NotificationType nt = (NotificationType) intent.getSerializableExtra("notification_type");
        int notificationId = intent.getIntExtra("notification_id", 0);
        if (sendingMessageId != null && nt != null && notificationId != 0) {
            removeNotificationId(login, notificationId);
            final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            notificationManagerCompat.cancel(notificationId);
            cancelNotifications(sendingMessageId, login, true, nt);
        }
        cancelSendingIf(new IdFilter(paramsId));
    }

    /**
     * Cancels only the message the task is working on right now; queued messages are left for the
     * isIgnoredParamsId check instead.
     */
    private void cancelSendingIf(Matcher<SendMessagePersistParamsImpl> matcher) {
        synchronized (stateLock) {
            if (sendTask != null) {
                SendMessagePersistParamsImpl params = sendTask.getCurrentParams();
                if (params != null && matcher.matches(params)) {
                    sendTask.cancel();
                }
            }
        }
    }

    private void ignoreParamsId(Long paramsId) {
        // Long is unboxed here, so this is a numeric comparison against the -1 default.
        if (paramsId != -1) {
            ignoredParamsIds.add(paramsId);
        }
    }

    private void collapseNotificationShade() {
        Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(i);
    }

    @Override
    public void showNotification(SendMessagePersistParamsImpl sendMessagePersist, NotificationType type, NotificationOptions options) {
        NotificationHeader header = NotificationHeader.from(sendMessagePersist);
        postNotification(header, type, options, true);
    }

    /**
     * A SENDING post always takes the shared id. Any other active post also takes it unless the
     * slot currently shows SENDING, which it must not replace; the rest get a per-message id from
     * notificationId.
     */
    private void postNotification(NotificationHeader header, NotificationType type, NotificationOptions options, boolean active) {
        int id;
        synchronized (registry) {
            if (type == NotificationType.SENDING || (active && registry.getType() != NotificationType.SENDING)) {
                id = SENDING_NOTIFICATION_ID;
                registry.setHeader(header);
                registry.setType(type);
            } else {
                id = notificationId(header, type);
            }
        }
        // The id is tracked per login before posting, so logout and hasNoPendingNotifications can
        // see it.
        addNotificationId(header.getLogin(), id);
        Notification notification = type.build(getApplicationContext(), header, options, id);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

        if (type == NotificationType.SENDING) {
            // Sending is shown as a foreground notification so the service is kept alive during
            // the send.
            startForeground(id, notification);
        } else {
            notificationManagerCompat.notify(id, notification);
        }
    }

    @Override
    public void cancelNotifications(String uniqMessageId, String login, boolean active, NotificationType... types) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        for (NotificationType type : types) {
            boolean cancel;
            synchronized (registry) {
                cancel = registry.isCurrent(uniqMessageId, login);
                if (cancel) {
                    registry.reset();
                }
            }
            int id;
            if (cancel) {
                id = SENDING_NOTIFICATION_ID;
            } else {
                id = (uniqMessageId + type).hashCode();
            }
            if (type == NotificationType.SENDING) {
                // Foreground is stopped only if this message held the slot or the caller is acting
                // on the user's own request.
                if (cancel || active) {
                    removeNotificationId(login, SENDING_NOTIFICATION_ID);
                    stopForeground(true);
                }
            } else {
                // Inactive callers do not remove the shared notification when it belongs to this
                // message; a per-message notification is always removed.
                if (!cancel || active) {
                    removeNotificationId(login, id);
                    notificationManagerCompat.cancel(id);
                }
            }
        }
    }

    private void openEditActivity(long paramsId, String login) {
        Intent intent = WriteActivity.createIntent(getApplicationContext(), EditNewMailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A distinct data URI per parameter id stops intents for different drafts from comparing
        // equal under Intent.filterEquals.
        intent.setData(Uri.parse("mail://" + paramsId));
        intent.putExtra("send_mail_persist_params_id", paramsId);
        intent.putExtra("account", login);
        getApplicationContext().startActivity(intent);
    }

    private void deleteErrorParams() {
        new DeleteAllSendMessageParamsCmdByState(getApplicationContext(), SendMessageState.ERROR).execute();
    }

    private void markSendingAsError() {
        // Callers hold stateLock, so sendTask cannot be cleared between these reads.
        if (sendTask != null && sendTask.getCurrentParams() != null) {
            Long paramsId = sendTask.getCurrentParams().getId();
            new ChangeMessagePersistParamsStateCmd(getApplicationContext(), new ChangeMessagePersistParamsStateCmd
                    .Params(paramsId, SendMessageState.ERROR)).execute();
        }
    }

    /**
     * Same id derivation as in cancelNotifications; the two must stay identical or cancels miss
     * their notifications.
     */
    private int notificationId(NotificationHeader header, NotificationType type) {
        return (header.getUniqMessageId() + type).hashCode();
    }

    private synchronized void addNotificationId(String login, Integer id) {
        Set<Integer> set = notificationIdsByAccount.get(login);
        if (set == null) {
            set = new HashSet<>();
            notificationIdsByAccount.put(login, set);
        }
        set.add(id);
    }

    private synchronized void removeNotificationId(String login, Integer id) {
        Set<Integer> set = notificationIdsByAccount.get(login);
        if (set != null) {
            set.remove(id);
        }
    }

    /**
     * Returns a copy so callers can remove ids while iterating without a
     * ConcurrentModificationException.
     */
    private synchronized Set<Integer> getNotificationIds(String login) {
        Set<Integer> set = new HashSet<>();
        if (notificationIdsByAccount.get(login) != null) {
            set.addAll(notificationIdsByAccount.get(login));
        }
        return set;
    }

    /**
     * A merged copy over all accounts; empty means no notification is tracked.
     */
    private synchronized Set<Integer> getAllNotificationIds() {
        Set<Integer> set = new HashSet<>();
        for (Map.Entry<String, Set<Integer>> entry : notificationIdsByAccount.entrySet()) {
            set.addAll(entry.getValue());
        }
        return set;
    }

    private void cancelAccountNotifications(String account) {
        Set<Integer> set = getNotificationIds(account);
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        for (Integer id : set) {
            notificationManagerCompat.cancel(id);
            removeNotificationId(account, id);
        }
    }

    /**
     * Used on logout: it stops a matching send at once and then deletes all stored messages for
     * the account on the worker thread.
     */
    public static void cancelSending(Context context, String account) {
        context.startService(new Intent(context, SendMailService.class)
                .setAction("aol.mail.login.app.ACCOUNT_LOGOUT")
                .putExtra("account", account)
                .setPackage(context.getPackageName()));
    }

    /**
     * Setting the package keeps the intent inside this app.
     */
    public static void start(Context context, SendMessagePersistParamsImpl params) {
        context.startService(new Intent(context, SendMailService.class)
                .setAction("aol.mail.login.app.SEND_NEW_MAIL")
                .putExtra("notification_header", NotificationHeader.from(params))
                .setPackage(context.getPackageName()));
    }

    /**
     * With no action, only the worker-thread part runs: restore notifications and send whatever is
     * queued.
     */
    public static void start(Context context) {
        context.startService(new Intent(context.getApplicationContext(), SendMailService.class));
    }

    private interface Matcher<T> {

        boolean matches(@NonNull T object);
    }

    private static class AccountFilter implements Matcher<SendMessagePersistParamsImpl> {

        private final String login;

        private AccountFilter(String login) {
            this.login = login;
        }

        @Override
        public boolean matches(@NonNull SendMessagePersistParamsImpl object) {
            // TextUtils.equals treats two null logins as equal.
            return TextUtils.equals(object.getLogin(), login);
        }
    }

    private static class IdFilter implements Matcher<SendMessagePersistParamsImpl> {

        private final Long id;

        IdFilter(Long id) {
            this.id = id;
        }

        @Override
        public boolean matches(@NonNull SendMessagePersistParamsImpl object) {
            // Boxed Long equality compares values, not references.
            return object.getId().equals(id);
        }
    }
}
