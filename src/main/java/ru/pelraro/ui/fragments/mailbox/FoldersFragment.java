/*
 * Drives the mail navigation drawer: a ListView whose header shows the current account, a
 * horizontal account carousel and settings and add-account buttons, and whose body stacks folder,
 * cloud-info, progress, refresh and drawer-banner sections in one CompositeAdapter. A presenter
 * built through PlateFactory in onCreate does the loading and pushes results back through the
 * MailboxView callbacks such as onFoldersLoaded, setAccounts and onCloudInfoLoaded, while clicks
 * in the list and header are routed back into that presenter. The presenter is started and
 * registered as a CommonDataManager observer in onViewCreated and unregistered in onDestroyView.
 * Analytics events go out only while the fragment is added; otherwise an AnalyticsContext is used
 * and the event is skipped.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.NavigationObserver;
import ru.pelraro.logic.navigation.NavigationRouter;
import ru.pelraro.logic.navigation.arguments.ArgumentsBuilder;
import ru.pelraro.logic.promo.PromoFeatures;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.ui.ExpandedDrawerLayout;
import ru.pelraro.ui.FolderClickListener;
import ru.pelraro.ui.MailHost;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.fragments.adapter.AccountItem;
import ru.pelraro.ui.fragments.adapter.AccountsAdapter;
import ru.pelraro.ui.fragments.adapter.AccountsItemDecoration;
import ru.pelraro.ui.fragments.adapter.AccountsSnapHelper;
import ru.pelraro.ui.fragments.adapter.BannerItem;
import ru.pelraro.ui.fragments.adapter.CarouselLayoutManager;
import ru.pelraro.ui.fragments.adapter.CloudInfoAdapter;
import ru.pelraro.ui.fragments.adapter.CompositeAdapter;
import ru.pelraro.ui.fragments.adapter.CompositeAdapter.ActionItem;
import ru.pelraro.ui.fragments.adapter.DefaultSectionFactory;
import ru.pelraro.ui.fragments.adapter.DrawerItem;
import ru.pelraro.ui.fragments.adapter.FolderAdapter;
import ru.pelraro.ui.fragments.adapter.NavDrawerAdapter;
import ru.pelraro.ui.fragments.adapter.ProfileSelectionListener;
import ru.pelraro.ui.fragments.adapter.ProgressAdapter;
import ru.pelraro.ui.fragments.adapter.RefreshItemAdapter;
import ru.pelraro.ui.fragments.adapter.SectionFactory;
import ru.pelraro.ui.fragments.adapter.SectionedAdapter.Section;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.utils.SafeActionRunner;
import ru.pelraro.ui.fragments.view.AccountImageView;
import ru.pelraro.ui.fragments.view.BackgroundLoadCallback;
import ru.pelraro.ui.fragments.view.BlurredBackgroundDrawable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "FoldersFragment", logLevel = Level.D)
public class FoldersFragment extends AbstractAccessFragment implements
        AdapterView.OnItemClickListener, FolderAdapter.Listener<Folder>,
        ProfileSelectionListener<MailboxProfile>, MailCloudInfoOwner.MailboxView,
        PresenterProvider.PresenterProviderListener {

    private final static Log log = Log.getLog(FoldersFragment.class);

    protected ListView folderList;

    private TextView loginView;
    private TextView accountName;
    private ImageView restoreKeyButton;

    private CompositeAdapter mainAdapter;
    private FolderAdapter folderAdapter;
    private CloudInfoAdapter cloudInfoAdapter;
    private ProgressAdapter progressAdapter;
    private NavDrawerAdapter navDrawerAdapter;
    private AccountsAdapter accountsAdapter;
    private AccountsItemDecoration accountsItemDecoration;
    private LinearLayoutManager accountsLayoutManager;
    private RecyclerView accountsRecycler;
    private CommonDataManager dataManager;
    private ImageView openSettingsButton;
    private ImageView promoShield;
    private MailCloudInfoOwner presenter;
    private MailHost host;
    private FolderClickListener folderClickListener;
    /**
     * Set by startMetaFolderTracking and cleared by stopMetaFolderTracking; while false,
     * trackMetaFolders does nothing, even when new folders arrive.
     */
    private boolean metaFolderTrackingActive;
    /**
     * Meta-folder ids already reported in the current tracking session, so that each id is
     * reported once per session however often the folder list reloads.
     */
    private Set<Long> shownMetaFolders = new HashSet<>();

    /**
     * These action runnables are created with the fragment and wired into the list rows by
     * initAdapters; they read presenter and cloudInfoAdapter only when run, so both must be set by
     * then (onCreate and onCreateView).
     */
    private final Runnable reloadAccountsRunnable = new Runnable() {
        @Override
        public void run() {
            SafeActionRunner.from(getActivity()).withAction(new Runnable() {
                @Override
                public void run() {
                    presenter.reloadAccounts();
                }
            }).execute();
        }
    };

    private final Runnable refreshFoldersRunnable = new Runnable() {
        @Override
        public void run() {
            SafeActionRunner.from(getActivity()).withAction(new Runnable() {
                @Override
                public void run() {
                    presenter.refreshFolders();
                }
            }).execute();
        }
    };

    /**
     * Passes whatever cloud info the adapter holds at click time, which is null until
     * onCloudInfoLoaded delivers a value.
     */
    private final Runnable moveToFolderRunnable = new Runnable() {
        @Override
        public void run() {
            SafeActionRunner.from(getActivity()).withAction(new Runnable() {
                @Override
                public void run() {
                    presenter.moveToFolder(cloudInfoAdapter.getCloudInfo());
                }
            }).execute();
        }
    };

    @Override
    @NonNull
    public Object providePresenter() {
        return getPresenter();
    }

    /**
     * Fails fast with a descriptive ClassCastException when the host activity is not a MailHost;
     * the FolderClickListener is looked up separately through ActivityUtils.find.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (MailHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + MailHost.class.getSimpleName());
        }
        folderClickListener = ActivityUtils.find(activity, FolderClickListener.class);
    }

    /**
     * Drops both activity references so the fragment does not keep a detached activity alive.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        folderClickListener = null;
        host = null;
    }

    /**
     * The presenter is built here, before any view exists, with this fragment as its view and a
     * NavDrawerDataSourceProvider as its data source; dataManager and navDrawerAdapter are also
     * created here because onCreateView and onViewCreated rely on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavDrawerDataSourceProvider folderPlateDataSourceProvider =
                new NavDrawerDataSourceProvider(this);
        presenter = Locator.from(getContext().getApplicationContext())
                .locate(PlateFactory.class)
                .createPresenter(getCallbackHost(), this, folderPlateDataSourceProvider);
        watchDetachable(presenter, savedInstanceState);
        dataManager = CommonDataManager.getInstance(getActivity());
        navDrawerAdapter = new NavDrawerAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
    }

    public NavDrawerAdapter getAccessController() {
        return navDrawerAdapter;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent and added to the ListView further down, so it
        // scrolls together with the folder rows.
        View root = inflater.inflate(R.layout.fragment_folders, container, false);
        View header = inflater.inflate(R.layout.folder_fragment_list_header, null);
        loginView = (TextView) header.findViewById(R.id.current_account_login);
        accountName = (TextView) header.findViewById(R.id.current_account_name);
        restoreKeyButton = (ImageView) header.findViewById(R.id.restore_key);
        folderList = (ListView) root.findViewById(R.id.folder_list);
        folderList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Section order fixes row order: folders first, then cloud info, progress and refresh from
        // initAdapters, then the drawer banners last.
        mainAdapter = new CompositeAdapter(getActivity());
        folderAdapter = new FolderAdapter(getActivity(), this);
        mainAdapter.addSection(new Section(folderAdapter));
        initAdapters();
        mainAdapter.addSection(new Section(navDrawerAdapter));
        // Because of this header view, list positions are offset by one relative to the composite
        // adapter; onItemClick resolves items through the list rather than through mainAdapter to
        // account for it.
        folderList.addHeaderView(header);
        folderList.setAdapter(mainAdapter);
        folderList.setOnItemClickListener(this);
        View accountsAndSettingsContainer = header.findViewById(R.id.accounts_and_settings_container);
        promoShield = (ImageView) header.findViewById(R.id.promo_shield);
        // Visibility of the promo shield is taken from PromoFeatures once at view creation; later
        // changes need a call to setPromoShieldVisible.
        setPromoShieldVisible(getAccountSettingsProvider().shouldShowPrimary());
        openSettingsButton = (ImageView) header.findViewById(R.id.open_settings_screen_btn);
        openSettingsButton.setOnClickListener(new OpenSettingsClickListener());
        ImageView addAccountButton = (ImageView) header.findViewById(R.id.request_add_acc_btn);
        addAccountButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_add));
        addAccountButton.setOnClickListener(new AddAccountClickListener());
        // Uses a blurred picture when it is already cached, otherwise a solid color while the
        // picture loads; see createBackgroundDrawable.
        accountsAndSettingsContainer.setBackgroundDrawable(createBackgroundDrawable(accountsAndSettingsContainer));
        initAccountsList(header);
        return root;
    }

    public void setPromoShieldVisible(boolean promoShieldVisible) {
        promoShield.setVisibility(promoShieldVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds three sections between folders and banners: cloud info with a move-to-folder action, a
     * progress row whose action reloads accounts, and a refresh row whose action refreshes
     * folders.
     */
    private void initAdapters() {
        SectionFactory factory = new DefaultSectionFactory(getContext());
        ActionItem moveToFolderAction = factory.createMoveToFolderItem(moveToFolderRunnable);
        cloudInfoAdapter = new CloudInfoAdapter(getContext(), moveToFolderAction);
        mainAdapter.addSection(new Section(cloudInfoAdapter));

        ActionItem reloadItem = factory.createProgressItem(reloadAccountsRunnable);
        progressAdapter = new ProgressAdapter(getContext(), reloadItem);
        mainAdapter.addSection(new Section(progressAdapter));

        ActionItem update = factory.createRefreshItem(refreshFoldersRunnable);
        mainAdapter.addSection(new Section(new RefreshItemAdapter(getContext(), update)));
    }

    private PromoFeatures getAccountSettingsProvider() {
        return Locator.from(getContext()).locate(PromoFeatures.class);
    }

    /**
     * The restore-key button is shown only when the current mailbox supports
     * MailFeature.RESTORE_KEY; each call installs a new listener bound to the given login, so the
     * button always targets the account last shown in the header.
     */
    private void updateRestoreKey(@NonNull MailboxContext mailboxContext, @NonNull String accountLogin) {
        if (mailboxContext.isFeatureSupported(MailFeature.RESTORE_KEY, getContext())) {
            restoreKeyButton.setVisibility(View.VISIBLE);
            restoreKeyButton.setOnClickListener(new RestoreKeyClickListener(accountLogin));
        } else {
            restoreKeyButton.setVisibility(View.GONE);
        }
    }

    /**
     * The carousel uses the application context so the adapter and layout manager do not hold the
     * activity; item animations are switched off and a snap helper aligns the selected account.
     */
    private void initAccountsList(View header) {
        accountsRecycler = (RecyclerView) header.findViewById(R.id.accounts_recycler);
        Context context = getContext().getApplicationContext();
        accountsLayoutManager = new CarouselLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        accountsAdapter = new AccountsAdapter(context, this);

        accountsRecycler.setLayoutManager(accountsLayoutManager);
        accountsRecycler.setItemAnimator(null);

        accountsItemDecoration = new AccountsItemDecoration();
        accountsRecycler.addItemDecoration(accountsItemDecoration);
        accountsRecycler.setAdapter(accountsAdapter);

        AccountsSnapHelper snapHelper = new AccountsSnapHelper(accountsLayoutManager, accountsAdapter);
        snapHelper.attachToRecyclerView(accountsRecycler);
    }

    /**
     * Reports the click, which also notifies the FolderClickListener, and redraws the folder rows
     * so the selection highlight follows the new id.
     */
    @Override
    public void onFolderIdSelected(long folderId) {
        trackFolderClick(folderId);
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNavDrawerItems(List<BannerItem> navDrawerItems) {
        navDrawerAdapter.setItems(navDrawerItems);
    }

    /**
     * Ends the loading state begun by showCloudLoading: hides the progress row, re-enables the
     * cloud section and stores the result, which may be null, then refreshes the whole composite
     * list.
     */
    @Override
    public void onCloudInfoLoaded(@Nullable UserMailCloudInfo cloudInfo) {
        cloudInfoAdapter.setLoading(false);
        progressAdapter.setVisibility(View.GONE);
        progressAdapter.setLoading(false);
        cloudInfoAdapter.setEnabled(true);
        cloudInfoAdapter.setCloudInfo(cloudInfo);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Puts both the cloud and progress sections into loading mode and disables the cloud section
     * until onCloudInfoLoaded arrives.
     */
    @Override
    public void showCloudLoading() {
        cloudInfoAdapter.setLoading(true);
        progressAdapter.setLoading(true);
        progressAdapter.setVisibility(View.VISIBLE);
        cloudInfoAdapter.setEnabled(false);
    }

    @Override
    public void onRefreshRequested() {
        updateHeader();
    }

    /**
     * After new folders are stored, meta folders among them are reported if tracking is active and
     * they were not reported yet in this session.
     */
    @Override
    public void onFoldersLoaded(List<Folder> folders) {
        folderAdapter.setFolders(folders);
        trackMetaFolders();
    }

    @Override
    public void setAccounts(List<AccountItem> accounts, String currentAccountLogin) {
        accountsAdapter.setAccounts(accounts, currentAccountLogin);
    }

    @NonNull
    public MailCloudInfoOwner getPresenter() {
        return presenter;
    }

    public void onProfileChanged(MailboxProfile profile) {
        presenter.changeProfile(profile);
    }

    public void copyEmailToClipboard(MailboxProfile profile) {
        new ClipboardCopyAction(R.string.clipboard_label_email, profile.getLogin(), R.string.copied_to_clipboard_toast_email).perform(getActivity());
    }

    /**
     * The presenter is started before it is registered as a data observer; both are undone only
     * partly in onDestroyView, which removes the observer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter.start();
        dataManager.addObserver(presenter);
        updateHeader();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        log.d("onDestroyView");
        dataManager.removeObserver(presenter);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        log.d("onPause");
        super.onPause();
    }

    /**
     * Refreshes login, display name and restore-key button from the current profile; when there is
     * no profile the previous header contents are left as they are.
     */
    private void updateHeader() {
        MailboxProfile profile = dataManager.getCurrentProfile().getProfile();
        if (profile != null) {
            loginView.setText(profile.getLogin());
            String loginText = getAccountName(profile.getLogin());
            accountName.setText(loginText);
            // The name line is hidden when getAccountName returns an empty string, for example
            // when neither first nor last name is stored.
            accountName.setVisibility(TextUtils.isEmpty(loginText) ? View.GONE : View.VISIBLE);
            updateRestoreKey(dataManager.getCurrentProfile(), profile.getLogin());
        }
    }

    /**
     * Dispatches by the type of the clicked row: action rows run their runnable, drawer items and
     * banners go to the presenter, and folder rows open the folder and may be tracked as a
     * meta-folder click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ActionItem) {
            ((ActionItem) item).action.run();
        } else if (item instanceof DrawerItem) {
            DrawerItem drawerItem = (DrawerItem) item;
            presenter.openDrawerItem(drawerItem, position);
        } else if (item instanceof BannerItem) {
            BannerItem banner = (BannerItem) item;
            presenter.openBanner(banner.getBannerId(), banner.getBannerUrl());
        } else if (item instanceof Folder) {
            if (folderAdapter == null) {
                return;
            }
            // The folder is fetched again through the list's own adapter so that the header offset
            // is applied the same way as for getItemAtPosition.
            Folder folder = (Folder) parent.getAdapter().getItem(position);
            if (folder != null) {
                presenter.openFolder(folder.getId().longValue());
                if (MailBoxFolder.isMetaFolder(folder.getId().longValue())) {
                    trackMetaFolderClick();
                }
            }
        }
    }

    /**
     * Sends an event with no parameters, and only while the fragment is added to an activity.
     */
    @Analytics
    private void trackMetaFolderClick() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.getInstance(context)
                    .track("MetaThread_Folder_Click_Action", params);
        }
    }

    /**
     * Returns the user's first and last name joined by a space, or an empty string if neither is set.
     *
     * @param accountLogin user's account login
     * @return User's name
     */
    protected String getAccountName(String accountLogin) {
        // Example: first name "Ann" with no last name gives "Ann"; first "Ann" and last "Lee" give
        // "Ann Lee"; neither gives "". Values are read from the account user data stored under the
        // fixed keys below.
        Account account = new Account(accountLogin, "aol.mail.login.app");
        AccountDataStore accountManagerWrapper = ((MailApplication) getContext().getApplicationContext()).getAccountManagerWrapper();
        String firstName = accountManagerWrapper.getUserData(account, "account_key_first_name");
        String lastName = accountManagerWrapper.getUserData(account, "account_key_last_name");
        List<String> fullAccountNameParts = new ArrayList<>();

        if (!TextUtils.isEmpty(firstName)) {
            fullAccountNameParts.add(firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            fullAccountNameParts.add(lastName);
        }

        return TextUtils.join(" ", fullAccountNameParts);
    }

    /**
     * The listener is notified before any analytics work, so selection still reaches it when the
     * event is skipped. The folder name comes from MailBoxFolder.getStatisticName, and a null name
     * is sent as the text "null".
     */
    @Analytics
    public void trackFolderClick(Long folderId) {
        folderClickListener.onFolderSelected(folderId);

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();

        params.put("Action", "Folder_Click");
        FolderStatisticNameProvider nameProvider = new FolderStatisticNameProvider();
        params.put("Folder_name", String.valueOf(nameProvider.format(folderId)));

        // isStatisticsEnabled always returns false, so this flag never blocks the event; only a
        // detached fragment does.
        boolean know = nameProvider.isStatisticsEnabled();
        if (!(context instanceof AnalyticsContext) && !know)
            AnalyticsTracker.getInstance(context).track("FolderList_Action", params);
    }

    /**
     * Reacts only to RESULT_OK: logout resets the avatar, clearing trash or spam sends an event;
     * the base class is called for every result regardless.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGOUT:
                    resetAccountAvatar();
                    break;
                case CLEAR_BIN:
                    trackClearBinFinished();
                    break;
                case CLEAR_SPAM:
                    trackClearSpamFinished();
                    break;
            }
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    /**
     * Shows the placeholder avatar on the selected carousel item; if that item is not currently
     * laid out, findViewByPosition returns null and nothing changes.
     */
    private void resetAccountAvatar() {
        int curPosition = accountsAdapter.getSelectedPosition();
        View itemView = accountsLayoutManager.findViewByPosition(curPosition);
        if (itemView != null) {
            ((AccountImageView) itemView.findViewById(R.id.account_avatar)).setImageResource(R.drawable.avatar_placeholder);
        }
    }

    @Analytics
    private void trackClearBinFinished() {
        log.d("onClearBinActionFinished");
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();

        params.put("Action", "ClearBin");

        if (!(context instanceof AnalyticsContext))
            AnalyticsTracker.getInstance(context).track("FolderList_Action", params);
    }

    @Analytics
    private void trackClearSpamFinished() {
        log.d("onClearSpamActionFinished");
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();

        params.put("Action", "ClearSpam");

        if (!(context instanceof AnalyticsContext))
            AnalyticsTracker.getInstance(context).track("FolderList_Action", params);
    }

    /**
     * Called by FolderAdapter for a folder-row action rather than through onItemClick; only the
     * two ids checked here open a confirmation dialog, and any other folder is ignored.
     */
    @Override
    public void onFolderClick(Folder item) {
        // 950 is the spam folder, 500002 the trash folder
        if (item.getId().longValue() == 950L) {
            showClearSpamDialog();
        } else if (item.getId().longValue() == 500002L) {
            showClearBinDialog();
        }
    }

    /**
     * The id passed to ConfirmDialog.create matches the id tested in onFolderClick, and the result
     * comes back through onRequestResult as CLEAR_SPAM.
     */
    private void showClearSpamDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(950L);
        dialog.setRequest(this, RequestCode.CLEAR_SPAM);
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, at the cost that the dialog may not be restored. Both dialogs share the same tag.
        getFragmentManager().beginTransaction().add(dialog, "CleanConfirmDialog").commitAllowingStateLoss();
    }

    private void showClearBinDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(500002L);
        dialog.setRequest(this, RequestCode.CLEAR_BIN);
        getFragmentManager().beginTransaction().add(dialog, "CleanConfirmDialog").commitAllowingStateLoss();
    }

    @Override
    public void setAppwallBanners(List<BannerItem> items) {
        navDrawerAdapter.setItems(items);
    }

    /**
     * Redraws the drawer banners first, then sends the view event with the ads flag, current
     * folder name and the banner count, which is the full row count of navDrawerAdapter.
     */
    @Analytics
    public void trackFoldersView() {
        navDrawerAdapter.notifyDataSetChanged();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("adEnabled", String.valueOf(isAdvertisingEnabled()));
        params.put("CurrentFolder", String.valueOf(getCurrentFolderName()));
        params.put("adQty", String.valueOf(getBannersCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.getInstance(context)
                    .track("FolderList_View", params);
        }
    }

    /**
     * Looks up the selected folder through the data manager, casting the activity to
     * AccessListener; returns null when the folder is not found, which is sent as "null".
     */
    @Keep
    private String getCurrentFolderName() {
        MailBoxFolder currentFolder =
                dataManager.getFolder(new AccessCallBackHolder((AccessListener) getActivity(), null), dataManager.getSelectedFolderId());
        return currentFolder != null ? currentFolder.getName() : null;
    }

    @Keep
    private boolean isAdvertisingEnabled() {
        // Both the user's ad setting and the adman_enable resource flag must be true.
        return BaseSettingsActivity.isAdsEnabled(getActivity()) && getResources().getBoolean(R.bool.adman_enable);
    }

    @Keep
    private int getBannersCount() {
        return navDrawerAdapter.getCount();
    }

    public void refreshNavDrawerData() {
        navDrawerAdapter.refresh();
    }

    /**
     * Starts a new session: previously reported ids are forgotten and the folders already loaded
     * are checked at once.
     */
    public void startMetaFolderTracking() {
        shownMetaFolders.clear();
        metaFolderTrackingActive = true;
        trackMetaFolders();
    }

    public void stopMetaFolderTracking() {
        metaFolderTrackingActive = false;
    }

    /**
     * Example: with loaded folders whose ids include two meta ids, the first pass sends two view
     * events and records both ids; a later reload with the same folders sends none until
     * startMetaFolderTracking clears the set.
     */
    private void trackMetaFolders() {
        if (metaFolderTrackingActive) {
            for (int i = 0; i < folderAdapter.getCount(); i++) {
                Folder folder = folderAdapter.getFolder(i);
                long id = folder.getId().longValue();
                if (MailBoxFolder.isMetaFolder(id) && !shownMetaFolders.contains(id)) {
                    trackMetaFolderView();
                    shownMetaFolders.add(id);
                }
            }
        }
    }

    @Analytics
    private void trackMetaFolderView() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.getInstance(context)
                    .track("MetaThread_Folder_View", params);
        }
    }

    private class OpenSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.openSettings();
        }
    }

    private class AddAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.addAccount();
        }
    }

    private class RestoreKeyClickListener implements View.OnClickListener {

        private final String accountLogin;

        private RestoreKeyClickListener(String accountLogin) {
            this.accountLogin = accountLogin;
        }

        /**
         * Routes to the restore-key screen taken from the configuration, passing the account login
         * as "account_login" in the arguments, then sends a click event while the fragment is
         * added.
         */
        @Override
        @Analytics
        public void onClick(View v) {
            String screenRestoreKey =
                    ConfigurationLocator.from(getContext()).getConfiguration().getRestoreKeyScreen();
            ArgumentsBuilder argumentsBuilder = new ArgumentsBuilder(getActivity());
            argumentsBuilder.getArguments().putString("account_login", accountLogin);
            Locator.from(getContext())
                    .locate(NavigationRouter.class)
                    .route(screenRestoreKey)
                    .observe(CommandExecutors.mainThread(), new NavigationObserver(argumentsBuilder));
            ContextWrapper context;
            if (isAdded()) {
                context = getActivity();
            } else {
                context = new AnalyticsContext();
            }

            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "click");
            if (!(context instanceof AnalyticsContext))
                AnalyticsTracker.getInstance(context).track("RestoreByCode_Action", params);
        }
    }

    /**
     * Supplies folder names for analytics from MailBoxFolder.getStatisticName; statistics are
     * reported as disabled, which trackFolderClick reads as not suppressing the event.
     */
    public static class FolderStatisticNameProvider implements BannerAnalyticsParams<Long> {

        @Override
        public String format(Long type) {
            return MailBoxFolder.getStatisticName(type);
        }

        public boolean isStatisticsEnabled() {
            return false;
        }
    }

    /**
     * Returns a Drawable built from picture_background, or a solid background color
     * while that picture is not loaded yet.
     */
    public static Drawable createBackgroundDrawable(View anchorView) {
        // When the application cache is absent, no load is attempted and the solid color is
        // returned directly.
        ResourceCache resources = ((MailApplication) anchorView.getContext().getApplicationContext()).getResources();
        if (resources != null) {
            BitmapDrawable backgroundDrawable = resources.getBitmapDrawable(R.drawable.picture_background);
            if (backgroundDrawable != null) {
                BlurredBackgroundDrawable blurred =
                        BlurredBackgroundDrawable.create(anchorView.getContext(), backgroundDrawable.getBitmap());
                // The blurred drawable is given the accounts container height and the drawer's top
                // inset so the picture lines up under the header.
                int top = anchorView.getResources().getDimensionPixelSize(R.dimen.accounts_container_height);
                int topInset = ExpandedDrawerLayout.getTopInset(anchorView.getContext());
                blurred.setBounds(top, topInset);
                return blurred;
            }
            // The picture is not cached yet: a background load is started whose callback receives
            // the anchor view, and the color below is used meanwhile.
            resources.loadBitmapDrawable(R.drawable.picture_background, new BackgroundLoadCallback(anchorView));
        }
        //fallback to solid background color
        return new ColorDrawable(ContextCompat.getColor(anchorView.getContext(), R.color.main_background_color));
    }

}
