/*
 * Presenter behind the navigation drawer. start fires the accounts load event, the folders load
 * event and a cloud info refresh; the drawer's actions then come back here to switch accounts,
 * refresh, or open other screens. Each onChanged call from the ResourceObserver base also
 * refreshes the cloud info. Events run through the NavDrawerDataSourceProvider, which also
 * supplies the activity. Each screen launch goes through start(Intent), which does nothing without
 * an activity and logs when no screen handles the intent.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadAccountsEvent;
import ru.pelraro.logic.event.LoadFoldersEvent;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.fragments.adapter.AccountItem;
import ru.pelraro.ui.fragments.adapter.BannerItem;
import ru.pelraro.ui.fragments.adapter.DrawerItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The drawer's presenter: loads the accounts, the folders and the cloud info into the drawer and
 * does what its rows ask. It hears of the accounts' changes, which bring new cloud info, and loads
 * the cloud info of the account switched to.
 */
@LogConfig(logLevel = Level.D, logTag = "MailCloudInfoOwner")
public class MailCloudInfoOwner extends ResourceObserver
        implements PresenterOwner<MailCloudInfoOwner.MailboxView, NavDrawerDataSourceProvider>, Attachable {

    private static final Log LOG = Log.getLog(MailCloudInfoOwner.class);

    private final AccessListener callbackHost;
    private final MailboxView view;
    private final NavDrawerDataSourceProvider provider;

    public MailCloudInfoOwner(AccessListener callbackHost, MailboxView view, NavDrawerDataSourceProvider provider) {
        // The accounts' single-item and directory content types are handed to ResourceObserver;
        // onChanged below answers its notifications.
        super("vnd.android.cursor.item/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.accounts");
        this.callbackHost = callbackHost;
        this.view = view;
        this.provider = provider;
    }

    @Override
    public AccessListener getCallbackHost() {
        return callbackHost;
    }

    @Override
    public NavDrawerDataSourceProvider getPresenterProvider() {
        return provider;
    }

    public MailboxView getMailboxView() {
        return view;
    }

    public NavDrawerDataSourceProvider getDataSourceProvider() {
        return provider;
    }

    /**
     * Returns the same provider as getPresenterProvider and getDataSourceProvider.
     */
    public NavDrawerDataSourceProvider getAccessController() {
        return provider;
    }

    private Activity getActivity() {
        return provider.getActivity();
    }

    /**
     * The drawer's events are cancelled when its screen goes.
     */
    public boolean isCancelled() {
        // A null activity short-circuits before isFinishing is called.
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean handleCancelled() {
        return isCancelled();
    }

    /**
     * Loads the accounts, the folders and the cloud info.
     */
    public void start() {
        // The EventFactory is located through the data manager's application; both load events are
        // created with this object as their owner.
        EventFactory events = Locator.from(provider.getDataManager().getApplication()).locate(EventFactory.class);
        events.createLoadAccountsEvent(this);
        events.createLoadFoldersEvent(this);
        refreshCloudInfo();
    }

    @Override
    public void onChanged() {
        refreshCloudInfo();
    }

    /**
     * The drawer shows its loading state before the refresh event is handed this owner and run.
     */
    private void refreshCloudInfo() {
        view.showCloudLoading();
        provider.executeEvent(new RefreshMailCloudInfoEvent(this));
    }

    /**
     * The accounts event runs first, then the cloud info refresh.
     */
    public void reloadAccounts() {
        provider.executeEvent(new LoadAccountsEvent(this));
        refreshCloudInfo();
    }

    /**
     * The drawer's Refresh: asks the server for the folders (with their counters) and the cloud
     * info.
     */
    public void refreshFolders() {
        // The view is told first; then the data manager's refreshAll, the folders event and the
        // cloud info refresh run in this order.
        view.onRefreshRequested();
        provider.getDataManager().refreshAll();
        provider.executeEvent(new LoadFoldersEvent(this));
        refreshCloudInfo();
    }

    public void showCloudInfo(@Nullable UserMailCloudInfo info) {
        view.onCloudInfoLoaded(info);
    }

    /**
     * The account has no cloud: the drawer keeps its cloud row hidden.
     */
    public void hideCloudInfo() {
        LOG.d("cloud info hidden");
    }

    /**
     * Opens the cloud app, or its page in the store when it is not installed.
     */
    public void moveToFolder(@Nullable UserMailCloudInfo cloudInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The cloud app's package name comes from resources. When the package manager has no
        // launch intent for it, a market: intent for its store page is used instead.
        String cloudPackage = activity.getString(R.string.cloud_package_name);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(cloudPackage);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + cloudPackage));
        }
        start(intent);
    }

    public void changeProfile(MailboxProfile profile) {
        // Only an activity that implements AccountSelectionListener switches the account; the
        // cloud info refresh runs either way.
        if (getActivity() instanceof AccountSelectionListener) {
            ((AccountSelectionListener) getActivity()).switchAccount(profile);
        }
        refreshCloudInfo();
    }

    public void openDrawerItem(DrawerItem item, int position) {
        // The item's own intent goes through start, so a missing activity or handler is ignored.
        start(item.getIntent());
    }

    public void openBanner(String bannerId, String bannerUrl) {
        LOG.d("banner " + bannerId);
        // The banner URL is parsed as given; ACTION_VIEW lets the system pick a handler, and a
        // missing handler is only logged.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl)));
    }

    public void openFolder(long folderId) {
        // The folder choice goes straight to the view; no event runs here.
        view.onFolderIdSelected(folderId);
    }

    /**
     * Opens the settings screen.
     */
    public void openSettings() {
        Activity activity = getActivity();
        if (activity != null) {
            start(new Intent(activity, SettingsActivity.class));
        }
    }

    /**
     * Opens the login screen to add an account.
     */
    public void addAccount() {
        Activity activity = getActivity();
        if (activity != null) {
            // The login screen is found by its action, limited to this app's package.
            start(new Intent("ru.pelraro.auth.LOGIN").setPackage(activity.getPackageName()));
        }
    }

    private void start(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.w("no screen for " + intent, e);
            }
        }
    }

    /**
     * The drawer.
     */
    public interface MailboxView extends PresenterOwner.PresenterView {

        void onFoldersLoaded(List<Folder> folders);

        void setAccounts(List<AccountItem> accounts, String currentAccountLogin);

        void onFolderIdSelected(long folderId);

        void setNavDrawerItems(List<BannerItem> navDrawerItems);

        void setAppwallBanners(List<BannerItem> items);

        void onCloudInfoLoaded(@Nullable UserMailCloudInfo cloudInfo);

        /**
         * Called by refreshCloudInfo before each refresh event runs.
         */
        void showCloudLoading();

        /**
         * Called by refreshFolders before any of its loads start.
         */
        void onRefreshRequested();
    }
}
