/*
 * Loads and shows the mail cloud info for the owner's mailbox. access hides it when the data
 * manager does not support MAIL_CLOUD_INFO. Otherwise it starts loadCloudInfo with this event when
 * a refresh is due, or shows the cached info at once. getCallHandler supplies the callback that
 * shows loaded info or, when the load is empty, the cached info marked as failed. Both paths end
 * in showCloudInfoState, which hides disabled info and shows all else, null included.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RefreshMailCloudInfoEvent",
        logLevel = Level.D)
public class RefreshMailCloudInfoEvent extends BasePresenterEvent<MailCloudInfoOwner.MailboxView, NavDrawerDataSourceProvider, MailCloudInfoOwner, DataManager.CloudInfoCallback> {
    private static final long serialVersionUID = 813661503124541573L;
    private static final Log LOG = Log.getLog(RefreshMailCloudInfoEvent.class);

    public RefreshMailCloudInfoEvent(MailCloudInfoOwner owner) {
        super(owner);
    }

    @Override
    public boolean onCancelled() {
        // Cancellation is delegated to the owner; with no owner left it reports false.
        MailCloudInfoOwner owner = getOwner();
        return owner != null && owner.handleCancelled();
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        MailCloudInfoOwner owner = getOwnerOrThrow();
        DataManager dm = owner.getDataSourceProvider().getDataManager();
        if (dm.isFeatureSupported(ContactsCommand.MAIL_CLOUD_INFO, new Context[]{dm.getApplication()})) {
            MailboxContext mailboxContext = dm.getMailboxContext();
            if (dm.shouldRefreshCloudInfo(mailboxContext)) {
                // This event is passed as the load target instead of showing anything now; display
                // waits for the callback.
                dm.loadCloudInfo(mailboxContext, this);
            } else {
                // No refresh is due, so the cached info is shown directly without a load.
                UserMailCloudInfo sendState = dm.getCloudInfo(mailboxContext);
                showCloudInfoState(sendState, owner);
            }
        } else {
            owner.hideCloudInfo();
        }
    }

    @Override
    @NonNull
    protected DataManager.CloudInfoCallback getCallHandler(@NonNull final MailCloudInfoOwner owner) {
        return new DataManager.CloudInfoCallback() {
            @Override
            public void onLoaded(UserMailCloudInfo info) {
                showCloudInfoState(info, owner);
            }

            @Override
            public void onEmpty() {
                // An empty load falls back to the cached info and flags it as a failed load. When
                // nothing is cached, null reaches showCloudInfoState and is shown rather than
                // hidden.
                DataManager dm = owner.getDataSourceProvider().getDataManager();
                UserMailCloudInfo info = dm.getCloudInfo(dm.getMailboxContext());
                if (info != null) {
                    info.setLoadFailed(true);
                }
                showCloudInfoState(info, owner);
            }
        };
    }

    private void showCloudInfoState(@Nullable UserMailCloudInfo info, MailCloudInfoOwner owner) {
        LOG.d("On handle ui button state with CloudInfo : " + (info != null ? info.toString() : null));
        // Only non-null disabled info hides the view; null info goes to showCloudInfo, so the
        // owner must accept null.
        if (info != null && info.isDisabled()) {
            owner.hideCloudInfo();
        } else {
            owner.showCloudInfo(info);
        }
    }
}
