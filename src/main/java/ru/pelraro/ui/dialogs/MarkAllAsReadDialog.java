/*
 * Asks for confirmation, then runs a MarkAllMessageCommand with MarkSyncOperation.UNSET_UNREAD for
 * one folder, opened from a message-list plate. newInstance stores the folder id, the plate id and
 * location, and the unread count, which getMessage formats into the confirmation text. Confirming
 * runs the command and tracks one analytics event, while cancelling records the plate as dismissed
 * and tracks another. ReadResultListener receives the command status on the main thread and either
 * forces an offline-data sync or shows a failure message that depends on network availability.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.cmd.server.MarkAllMessageCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.fragments.adapter.PlateDismissStore;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.NetworkUtils2;

@LogConfig(logLevel = Level.D, logTag = "MarkAllAsReadDialog")
public class MarkAllAsReadDialog extends ConfirmDialogFragment {
    /**
     * Set in onAttach and read by markAllAsRead, so confirmation must come after attachment.
     */
    private CommonDataManager dataManager;
    private static final Log LOG = Log.getLog(MarkAllAsReadDialog.class);

    public static MarkAllAsReadDialog newInstance(long folderId, Plate plate, int unreadCount) {
        MarkAllAsReadDialog dialog = new MarkAllAsReadDialog();
        // setCancelable(false) stops the back key and outside taps from closing the dialog.
        dialog.setCancelable(false);
        Bundle args = ConfirmDialogFragment.builder()
                .folderId(folderId)
                .title(R.string.notification_action_mark_all_read)
                .message(R.string.mark_all_as_read_confirm).build();
        args.putString("plate_id", plate.getId());
        // Locale.ENGLISH keeps the lowercasing independent of the device locale. The stored value
        // is later sent as the "location" analytics parameter.
        args.putString("plate_location", plate.getLocation().toString().toLowerCase(Locale.ENGLISH));
        args.putInt("unread_count", unreadCount);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getMessage() {
        Bundle args = getArguments();
        // The message resource is a format string whose argument is the unread count, so with 5
        // unread messages the number 5 appears in the text.
        return getString(args.getInt("message"), getUnreadCount());
    }

    private long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    private String getPlateId() {
        return getArguments().getString("plate_id");
    }

    private int getUnreadCount() {
        return getArguments().getInt("unread_count");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = CommonDataManager.from(activity);
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        markAllAsRead();
    }

    @Override
    @Analytics
    protected void onCancelAction() {
        // The plate is recorded as dismissed before the base cancel handling runs.
        new PlateDismissStore(getContext(), getPlateId()).markDismissed();
        super.onCancelAction();

        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getConfirmPanelName()));
        params.put("location", String.valueOf(getLocation()));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("MessageListPanel_action1_Action", params);
        }
    }

    @Analytics
    private void markAllAsRead() {
        MailboxContext profile = dataManager.getCurrentProfile();
        Application app = dataManager.getApplication();

        // A holder built from two nulls is used only for this folder lookup.
        AccessCallBackHolder accessCallBackHolder = new AccessCallBackHolder(null, null);
        MailBoxFolder folder = dataManager.getFolder(accessCallBackHolder, getFolderId());

        // The folder's server modification time goes into the sync operation. The command runs
        // through the app's Arbiter, and its result is observed on the main thread by a listener
        // that holds the Application rather than the dialog.
        new MarkAllMessageCommand(app, MarkAllMessageCommand.Params.markSyncOperation(profile,
                getFolderId(),
                folder.getServerLastModified(),
                MarkSyncOperation.UNSET_UNREAD)).execute(Arbiter.from(app))
                .observe(CommandExecutors.mainThread(), new ReadResultListener(app));

        ContextWrapper analyticsProvider = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getConfirmPanelName()));
        params.put("location", String.valueOf(getLocation()));
        if (!(analyticsProvider instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsProvider).trackEvent("MessageListPanel_action2_Action", params);
        }
    }

    @Keep
    private String getLocation() {
        return getArguments().getString("plate_location");
    }

    private String getConfirmPanelName() {
        // Lowercases with the default locale and appends "_confirm", so the plate id "Promo" gives
        // "promo_confirm".
        return getPlateId().toLowerCase()+"_confirm";
    }

    @Override
    public boolean shouldShowCheckBox() {
        return false;
    }

    private static class ReadResultListener implements CommandObservable.CommandCallback {
        private final Context context;

        private ReadResultListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDone(Object t) {
            onStatus((CommandStatus<?>) t);
        }

        /**
         * Only CommandStatus.OK counts as success. Any other status, a cancellation or an
         * exception leads to reportFailure.
         */
        public void onStatus(CommandStatus<?> status) {
            if (status instanceof CommandStatus.OK) {
                forceSync();
            } else {
                reportFailure();
            }
        }

        private void forceSync() {
            // Requests a sync of offline data for the current login, with sync_force_extra set to
            // true in the bundle.
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.from(context);
            final Bundle data = new Bundle();
            data.putBoolean("sync_force_extra", true);
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), data);
        }

        @Override
        public void onCancelled() {
            reportFailure();
        }

        @Override
        public void onError(Exception e) {
            reportFailure();
        }

        public void reportFailure() {
            // When online, the generic failure text is shown marked as an error. When offline, the
            // restore-connection text is shown marked important.
            boolean isOnline = NetworkUtils2.isNetworkAvailable(context);
            ErrorReporter2.Builder errorReporter = ErrorReporter2.from(context).builder();
            if (isOnline) {
                errorReporter.withText(context.getString(R.string.operation_unsuccess)).markError();
            } else {
                ((ErrorReporter2.Builder) errorReporter.withText(context.getString(R.string.mapp_restore_inet))).markImportant();
            }
            errorReporter.show();
        }
    }
}
