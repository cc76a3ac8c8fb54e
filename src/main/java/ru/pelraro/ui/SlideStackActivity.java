/*
 * Builds the main mail screen: a toolbar, a left drawer holding the folders fragment, the mail
 * list fragment and the mail view panes managed by TwoPanelActivity. Callbacks from the fragments,
 * the data manager and the toolbar arrive here and are mostly forwarded to the fragments, which
 * are found by their tags "navigation_drawer_mails" and "navigation_drawer_folders". The
 * actionBarConfiguration field switches back and home handling between a standard mode and a
 * meta-thread mode; it is saved and restored with the instance state. Data manager listeners and a
 * configuration observer are attached in onResume and released in onPause; the drawer listener
 * lives from onPostResume to onStop. Startup checks for the privacy agreement and outdated
 * outgoing mails run as access events after a configuration change or update finishes.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nobu_games.android.view.web.MailWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.ConfigurationObserver;
import ru.pelraro.config.DetachableConfigurationObserver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.promo.PromoFeatures;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.OutdatedSendingMailsDialog;
import ru.pelraro.ui.dialogs.PrivacyAgreementChangedDialog;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewMenuFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.mailbox.ReplyMessageMenuFragment;
import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.tutorial.delegate.FragmentTutorial;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.toolbar.ToolbarControllerFactory;
import ru.pelraro.util.PrivacyPolicyHelper;
import ru.pelraro.util.analytics.AnalyticsUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Hosts the mail list and the folder drawer and implements the many host and listener interfaces
 * those fragments and the data manager call back into; most answers delegate to the superclass or
 * to a fragment looked up by tag.
 */
@LogConfig(logLevel = Level.D, logTag = "SlideStackActivity")
public class SlideStackActivity extends TwoPanelActivity implements MailWebView.ActionModeListener,
		ConfigurationObserver, DataManager.LogoutCallback,DataManager.RefreshCallback, DataManager.ProfileChangeCallback, OnMailItemSelectedListener, FolderSelectionListener, MailViewHost,
		CommonMailListAdapter.MailListHost, MailViewMenuFragment.MenuActionsListener, MailboxViewFragment, DrawerHost, ToolbarHost, TutorialHost, SnackbarHost, AccountSelectionListener, HomeButtonListener {

	/**
	 * Used only to warn about profiles skipped by the newsletter subscription step.
	 */
	private static final Log LOG = Log.getLog(SlideStackActivity.class);

	/**
	 * Reads a boolean resource, so the answer follows whichever resource qualifiers match the
	 * current device configuration; no activity instance is needed.
	 */
	public static boolean hasTwoPanes(Resources resources) {
		return resources.getBoolean(R.bool.has_two_panes);
	}

	/**
	 * One fixed instance, so the add in registerDrawerListener and the removes in
	 * unregisterDrawerListener always refer to the same object.
	 */
	@NonNull
	private final DrawerStateListener drawerListener = new DrawerStateListener();

	/**
	 * Null while detached. attachProfileObserver creates it only when it is null, and
	 * detachProfileObserver nulls it again, so at most one observer is registered at a time.
	 */
	@Nullable
	private DetachableConfigurationObserver profileObserver;

	/**
	 * Cached by onFragmentsReady from the tag lookup; it is null before that, which is why
	 * handleActivityResult and onDialogOption test it.
	 */
	private MailsFragment mailsFragment;
	private ExpandedDrawerLayout drawerLayout;
	private ActivityTutorialDelegate tutorialDelegate;
	private SnackbarUpdater snackbarUpdater;
	/**
	 * Located in onCreate; shouldShowPrimary drives the promo shield in the folders fragment and
	 * shouldShowSecondary drives the toolbar menu highlight.
	 */
	private PromoFeatures menuStateController;
	/**
	 * Created lazily by getToolbarController and replaced outright when action mode starts or
	 * finishes, so it always matches the bar currently shown.
	 */
	private ToolbarController actionBarController;
	/**
	 * Created lazily by getScrollHost.
	 */
	private ru.pelraro.uikit.toolbar.scroll.ScrollHost actionModeController;
	private CustomToolbar customToolbar;
	/**
	 * Starts as STANDARD. It becomes META_THREADS only in openFolderFromIntent and drops back to
	 * STANDARD on folder selection, profile add or remove, refresh, goBackToInbox, and on resume
	 * when the current folder is not a meta folder.
	 */
	private ActionBarConfiguration actionBarConfiguration = ActionBarConfiguration.STANDARD;

	@Override
	@Analytics
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so getActivityTutorial and getFragmentTutorial already
		// return it if they are called during the superclass's creation.
		tutorialDelegate = createTutorialDelegate();
		super.onCreate(savedInstanceState);
		// The layout must be set first because setupToolbar, setupDrawerLayout and the coordinator
		// lookup all use findViewById on it.
		setContentView(R.layout.slide_stack);
		// Restored before the toolbar is set up, so any later configureActionBar call works from
		// the saved mode rather than the default.
		restoreActionBarConfiguration(savedInstanceState);
		setupToolbar();
		setupDrawerLayout();
		ViewGroup layoutCoordinator = (ViewGroup) findViewById(R.id.coordinator_layout);
		snackbarUpdater = new SnackbarUpdater(layoutCoordinator, getLayoutInflater(), getAppContext());
		menuStateController = Locator.from(getAppContext()).locate(PromoFeatures.class);
		// Clears analytics on the command executor chosen by ClearAnalyticsCommand, not on the
		// main thread.
		new ClearAnalyticsCommand(this).execute(Arbiter.from(this));
		final SlideStackActivity.ChangeAccountAccessEvent event = new SlideStackActivity.ChangeAccountAccessEvent(getActivityProvider());
		performEvent(event);
		// LinkedHashMap keeps the insertion order: fromPush, Thread, Folder_name.
		Map<String,String> rawAnalyticsData = new LinkedHashMap();
		rawAnalyticsData.put("fromPush", String.valueOf(isLaunchFromPush()));
		final SlideStackActivity.ThreadAnalyticsParams threadAnalyticsParams = new SlideStackActivity.ThreadAnalyticsParams(this.getApplicationContext());
		// format also sets the profileMissing flag read on the next line, so it must run first.
		// The value is "" when there is no current profile; otherwise it is "true" or "false" from
		// the thread preference.
		rawAnalyticsData.put("Thread", String.valueOf(threadAnalyticsParams.format("")));
		boolean isProfileMissed = threadAnalyticsParams.isProfileMissing();
		final FoldersFragment.FolderStatisticNameProvider folderStatisticNameProvider = new FoldersFragment.FolderStatisticNameProvider();
		rawAnalyticsData.put("Folder_name", String.valueOf(folderStatisticNameProvider.format(this.getCurrentFolderId())));
		// A missing profile counts as statistics enabled. For example, with no profile the flag is
		// true and MessageList_View is not sent, whatever the folder provider says.
		boolean isFolderStatisticsEnabled = isProfileMissed || folderStatisticNameProvider.isStatisticsEnabled();
		if(!((Object) this instanceof AnalyticsContext) && !isFolderStatisticsEnabled) {
			AnalyticsTracker.from(this).trackEvent("MessageList_View", rawAnalyticsData);
		}

	}

	/**
	 * On a fresh start the bundle is null and the STANDARD default stays; otherwise the value
	 * comes from the key written in onSaveInstanceState.
	 */
	private void restoreActionBarConfiguration(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			actionBarConfiguration = (ActionBarConfiguration)savedInstanceState.getSerializable("extra_action_bar_configuration");
		}
	}

	/**
	 * Sizes the drawer frame, then adds the two fragments only when no fragment with the same tag
	 * exists, so fragments restored after recreation are reused rather than duplicated.
	 */
	private void setupDrawerLayout() {
		drawerLayout = (ExpandedDrawerLayout) findViewById(R.id.drawer_layout);
		final View foldersFragmentFrame = drawerLayout.findViewById(R.id.folders_fragment_frame);
		final ViewGroup.LayoutParams layoutParams = foldersFragmentFrame.getLayoutParams();
		// The frame width comes from ExpandedDrawerLayout.getDrawerWidth instead of the layout
		// file.
		layoutParams.width = ExpandedDrawerLayout.getDrawerWidth(getApplicationContext());
		foldersFragmentFrame.setLayoutParams(layoutParams);
		Fragment foldersFragment = getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
		if(foldersFragment == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.mail_fragment_frame, new MailsFragment(), "navigation_drawer_mails").commit();
		}
		foldersFragment = getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders");
		if(foldersFragment == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.folders_fragment_frame, new FoldersFragment(), "navigation_drawer_folders").commit();
		}
		// Runs the queued adds now, so the tag lookups in findMailsFragment and getFoldersFragment
		// find the fragments straight after onCreate.
		getSupportFragmentManager().executePendingTransactions();
	}

	private void registerDrawerListener() {
		// Removing first means a repeated onPostResume does not add the listener a second time,
		// provided removal matches the same instance.
		unregisterDrawerListener();
		drawerLayout.addDrawerListener(drawerListener);
	}

	private void unregisterDrawerListener() {
		drawerLayout.removeDrawerListener(drawerListener);
	}

	/**
	 * Installs the custom toolbar as the support action bar and ellipsizes a long title in the
	 * middle, so both its start and end stay visible.
	 */
	private void setupToolbar() {
		customToolbar = (CustomToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(customToolbar);
		((TextView)customToolbar.getTitleView()).setEllipsize(TextUtils.TruncateAt.MIDDLE);
	}

	private ActivityTutorialDelegate createTutorialDelegate() {
		return new ActivityTutorialDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getToolbarController().refresh();
		getDataManager().addProfileListener(this);
		getDataManager().addRefreshListener(this);
		resetActionBarIfNotMeta();
		attachProfileObserver();
	}

	@Override
	public void onPermissionsRequired(final List<Permission> requestsList) {
		// All requested permissions go out in one request under a single request code.
		requestPermissions(requestsList, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
	}

	private void attachProfileObserver() {
		// The null check keeps a second resume without a pause from registering another observer.
		if (profileObserver == null) {
			profileObserver = new DetachableConfigurationObserver();
			// Observed with the main-thread executor, so the callbacks run on the UI thread;
			// onAttach links the observer to this activity until onDetach in
			// detachProfileObserver.
			ConfigurationLocator.from(getApplicationContext()).getCommandCallbackFactory().observe(
					CommandExecutors.mainThread(), profileObserver);
			profileObserver.onAttach(this);
		}
	}

	/**
	 * Meta-thread mode survives a resume only while the current folder is a meta folder; any other
	 * folder forces STANDARD.
	 */
	private void resetActionBarIfNotMeta() {
		if (!MailBoxFolder.isMetaFolder(getCurrentFolderId())) {
			resetActionBarToStandard();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The enum is Serializable by the language, so it is stored directly under the same key
		// restoreActionBarConfiguration reads.
		outState.putSerializable("extra_action_bar_configuration", actionBarConfiguration);
	}

	@Override
	protected boolean canOpenHeader(HeaderInfo header) {
		// A header opens only if the superclass allows it, it belongs to the shown account and
		// folder, and the mail list adapter exists.
		return super.canOpenHeader(header) && isHeaderInCurrentFolder(header) && findMailsFragment().getMailsAdapter() != null;
	}
	
	@Override
	protected boolean canOpenMailView() {
		// Mail view opening is blocked while the list is in edit mode.
		return super.canOpenMailView() && !findMailsFragment().isInEditMode();
	}

	/**
	 * The account must match the current login. The folder must match too, unless the current
	 * folder is virtual. Example: current login "a", folder 5: a header of account "a" in folder 5
	 * passes and one in folder 6 fails; with a virtual current folder both pass. A null header
	 * account or no current profile gives false.
	 */
	public boolean isHeaderInCurrentFolder(HeaderInfo header) {
		final MailboxProfile currentprofile = getDataManager().getCurrentProfile().getProfile();
		String currentLogin = currentprofile == null ? null : currentprofile.getLogin();
		long folderId = getDataManager().getCurrentFolderId();
		return header.getAccountName() != null && header.getAccountName().equals(currentLogin) && (MailBoxFolder.isVirtual(folderId) || header.getFolderId() == folderId);
	}

	private Long getCurrentFolderId() {
		return getDataManager().getCurrentFolderId();
	}

	@Override
	@Nullable
	protected ViewGroup getMailViewContainer() {
		return (ViewGroup) findViewById(R.id.mail_view_fragment_container);
	}

	@Nullable
	@Override
	protected RelativeLayoutPosition getContainerView() {
		return (RelativeLayoutPosition) findViewById(R.id.container);
	}

	@Nullable
	@Override
	protected MailsAbstractFragment getMailsFragment() {
		return mailsFragment;
	}

	@Nullable
	@Override
	protected MailViewMenuFragment createMailViewMenuFragment() {
		return new ReplyMessageMenuFragment();
	}

	@Nullable
	@Override
	protected ViewGroup getFloatingMenuContainer() {
		return (ViewGroup) findViewById(R.id.floating_menu_fragment_container);
	}

	@Override
	protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
		// The two social share request codes are passed to the mails fragment first; the
		// superclass then still receives every result, these included.
		if (isSocialShareRequest(requestCode) && mailsFragment != null) {
			mailsFragment.handleActivityResult(requestCode, resultCode, data);
		}
		super.handleActivityResult(requestCode, resultCode, data);
	}

	private boolean isSocialShareRequest(RequestCode requestCode) {
		return requestCode == RequestCode.FACEBOOK_LIKE || requestCode == RequestCode.PLUS_ONE;
	}

	@Override
	public void onFragmentsReady() {
		// Cached before super.onFragmentsReady, so any superclass work that calls getMailsFragment
		// sees the fragment.
		if (mailsFragment == null) {
			mailsFragment = findMailsFragment();
		}
		super.onFragmentsReady();
	}

	@Override
	public boolean isMetaThreadsMode() {
		return actionBarConfiguration == ActionBarConfiguration.META_THREADS;
	}

	@Override
	protected boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data) {
		// True only for RESULT_OK with a request code that EntityAction.from maps to an action.
		return resultCode == RESULT_OK && EntityAction.from(requestCode) != null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the same listeners come off, and the observer is detached so a fresh
		// one is made on the next resume.
		getDataManager().removeProfileListener(this);
		getDataManager().removeRefreshListener(this);
		detachProfileObserver();
	}

	@Override
	protected void onStop() {
		// The drawer listener added in onPostResume is removed before the superclass stops.
		stopDrawerListening();
		super.onStop();
	}

	@Override
	@Analytics
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls, such as in openFolderFromIntent, see it.
		// Unlike onCreate, the event here has no Thread entry and the decision ignores whether a
		// profile is missing.
		setIntent(intent);
		handleIntent(intent);
		final SlideStackActivity.ChangeAccountAccessEvent event = new SlideStackActivity.ChangeAccountAccessEvent(getActivityProvider());
		performEvent(event);
		Map<String,String> rawAnalyticsData = new LinkedHashMap();
		rawAnalyticsData.put("fromPush", String.valueOf(isLaunchFromPush()));
		final FoldersFragment.FolderStatisticNameProvider folderStatisticNameProvider = new FoldersFragment.FolderStatisticNameProvider();
		rawAnalyticsData.put("Folder_name", String.valueOf(folderStatisticNameProvider.format(this.getCurrentFolderId())));
		boolean isFolderStatisticsEnabled = folderStatisticNameProvider.isStatisticsEnabled();
		if(!((Object) this instanceof AnalyticsContext) && !isFolderStatisticsEnabled) {
			AnalyticsTracker.from(this).trackEvent("MessageList_View", rawAnalyticsData);
		}

	}

	@Override
	protected void openFolderFromIntent() throws AccessibilityException {
		// Meta-thread mode is set before selectFolder, so the folder change runs with it;
		// afterwards the toolbar is configured for that mode.
		if (isOpenMetaThreadIntent(getIntent())) {
			// The folder id defaults to 0 when the extra is absent.
			Long metaThreadFolder = getIntent().getLongExtra("extra_meta_thread_folder", 0L);
			actionBarConfiguration = ActionBarConfiguration.META_THREADS;
			selectFolder(metaThreadFolder);
			actionBarConfiguration.configureActionBar(this);
			// Replaces the handled intent with a plain one for this activity, so a later call does
			// not open the meta-thread folder again.
			setIntent(new Intent(this, SlideStackActivity.class));
		} else {
			super.openFolderFromIntent();
		}
	}

	private boolean isOpenMetaThreadIntent(@NonNull Intent intent) {
		// A null intent action gives false because it is compared as the argument of equals.
		return getString(R.string.action_open_meta_thread_folder).equals(intent.getAction());
	}

	@Override
	public void onFolderSelected(Long folderId) {
		// A drawer pick closes the drawer and always leaves meta-thread mode before the folder
		// changes.
		if (isDrawerOpen()) {
			closeDrawer();
		}
		resetActionBarToStandard();
		selectFolder(folderId);
	}

	private void selectFolder(long folderId) {
		// Sets the folder in the data manager, then lets onFolderChanged update the screen;
		// goBackToInbox uses this with 0.
		getDataManager().setSelectedFolderId(folderId);
		onFolderChanged();
	}

	@Override
	protected void onFolderChanged() {
		super.onFolderChanged();
		// Every folder change ends with a toolbar visibility update, here with the mail view flag
		// false.
		getToolbarController().updateVisibility(true, false);
	}

	MailsFragment findMailsFragment() {
		return (MailsFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
	}

	@Nullable
	private FoldersFragment getFoldersFragment() {
		return (FoldersFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders");
	}

	@Override
	public void switchAccount(MailboxProfile profile) {
		// The event switches the profile and resets the selected folder to 0; onFolderChanged then
		// updates the screen for it.
		performEvent(new SlideStackActivity.SwitchAccountEvent(this, profile));
		onFolderChanged();
		// The drawer's header names the account now current.
		FoldersFragment folders = getFoldersFragment();
		if (folders != null) {
			folders.onRefreshRequested();
		}
	}

	@Override
	public void onLoginChanged(String login) {
		super.onLoginChanged(login);
		getToolbarController().updateVisibility(true, hasMailViewFragment());
	}

	@Override
	public void updateMailViewMenu() {
		// Does nothing when no mail view menu fragment is present.
		MailViewMenuFragment fragment = getMailViewMenuFragment();
		if (fragment != null) {
			fragment.refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mailbox, menu);
		// With mails selected the menu offers the search screen's mass operations on them.
		menu.setGroupVisible(R.id.mass_operations, findMailsFragment() != null && findMailsFragment().isInEditMode()
				&& ConfigurationLocator.from(this).getConfiguration().isMassOperationsEnabled());
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The toolbar's search action opens the search screen, as the mail view's "find mails from" does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search is checked first; other ids are offered to the mails fragment's mass operations
		// and then to the superclass, and true is returned once one of them handles the item.
		if (item.getItemId() == R.id.action_search) {
			startActivity(new Intent(this, SearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			return true;
		}
		if (findMailsFragment() != null && findMailsFragment().onMassOperation(item.getItemId())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public ToolbarController getToolbarController() {
		// Lazily creates the controller for the normal toolbar; onActionModeStarted and
		// onActionModeFinished replace it.
		if (actionBarController == null) {
			actionBarController = createActionBarController(false);
		}
		return actionBarController;
	}

	private ToolbarController createActionBarController(boolean isContextMode) {
		// Action mode uses the bar id from ru.pelraro.libverify.R; normal mode uses the toolbar
		// layout.
		final int bar = isContextMode ? ru.pelraro.libverify.R.id.action_mode_bar : R.id.toolbar_layout;
		// Each call builds a new controller from the container, the chosen bar view and the
		// toolbar behavior from settings; callers store it in actionBarController.
		return ToolbarControllerFactory.create(findViewById(R.id.container),
				findViewById(bar),
				BaseSettingsActivity.getToolbarBehavior(this));
	}

	@Override
	public ru.pelraro.uikit.toolbar.scroll.ScrollHost getScrollHost() {
		if (actionModeController == null) {
			actionModeController = new SlideStackActivity.ToolbarVisibilityListener();
		}
		return actionModeController;
	}

	public void setNavigationIcon(Drawable icon) {
		// The mode decides the icon: STANDARD uses the given icon, while META_THREADS ignores it
		// and always shows the up arrow.
		actionBarConfiguration.setNavigationIcon(this, icon);
	}

	@Override
	public void onMailViewVisibilityChanged(boolean show) {
		super.onMailViewVisibilityChanged(show);
		// The mail list is hidden while a mail is shown and shown again when it closes.
		setMailListVisible(!show);
		MailViewFragment mailViewFragment = getMailViewFragment();
		if (mailViewFragment != null && show) {
			mailViewFragment.onMailViewShown();
		}
		MailViewMenuFragment fragment = getMailViewMenuFragment();
		if (fragment != null) {
			if (show) {
				fragment.showMenu();
			}
			HeaderInfo headerInfo = getCurrentHeader();
			// Actions stay enabled unless the current header is in the outbox. With no current
			// header they are enabled.
			final boolean canInteractWithMails = !(headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId()));
			fragment.setActionsEnabled(canInteractWithMails);
		}
		if (show) {
			// The toolbar is updated only when the mail view appears, not when it hides.
			getToolbarController().updateVisibility(true, hasMailViewFragment());
		}
		getTabletLandscapeToolbar().setListControlsVisible(!show);
		// Rebuilds the options menu so the mass operations group is recomputed.
		getSupportActionBar().invalidateOptionsMenu();
	}

	public CustomTabletLandscapeToolbar getTabletLandscapeToolbar() {
		// Uses the same R.id.toolbar view as customToolbar, viewed as the tablet landscape
		// toolbar.
		return (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
	}

	private boolean hasMailViewFragment() {
		return getMailViewFragment() != null;
	}

	@Override
	public void onSelectionChanged(int selectedMessageCount, int itemCount,
				  @NonNull OnMailItemSelectedListener.SelectionChangedReason reason, boolean isRetrievingInfo) {
		// Only the menu is rebuilt; the counts and reason are not used here.
		getSupportActionBar().invalidateOptionsMenu();
	}

	@Override
	public void onFilterChanged(boolean filterApplied) {
		getSupportActionBar().invalidateOptionsMenu();
	}

	@Override
	public void onActionModeStarted() {
		// Entering action mode ends list edit mode, hides the normal toolbar and points
		// actionBarController at the action mode bar. INVISIBLE keeps the toolbar's layout space.
		findMailsFragment().closeEditMode();
		findViewById(R.id.toolbar_layout).setVisibility(View.INVISIBLE);
		actionBarController = createActionBarController(true);
		MailViewMenuFragment fragment = getMailViewMenuFragment();
		if (fragment != null)
			fragment.updateMenuVisibility();
		getMailViewFragment().onActionModeChanged();
	}

	@Override
	public void onActionModeFinished() {
		// Reverses onActionModeStarted: the normal toolbar reappears and the controller is rebuilt
		// for it.
		findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
		actionBarController = createActionBarController(false);
		MailViewMenuFragment fragment = getMailViewMenuFragment();
		if (fragment != null)
			fragment.updateMenuVisibility();
		getMailViewFragment().onActionModeChanged();
	}

	@Override
	public View getActiveContentView() {
		// Returns the mail view container while a mail is shown, otherwise the mail list's view,
		// or null if there is no mails fragment.
		if(isMailViewShown()) {
			return getMailViewContainer();
		}
		final MailsFragment mailsFragment = findMailsFragment();
		return mailsFragment == null ? null : mailsFragment.getView();
	}

	@Override
	public void onReply() {
		// The reply actions are dropped when no mail view fragment is present.
		if (getMailViewFragment() != null) {
			getMailViewFragment().reply();
		}
	}

	@Override
	public void onReplyAll() {
		if (getMailViewFragment() != null) {
			getMailViewFragment().replyAll();
		}
	}

	@Override
	public void onForward() {
		if (getMailViewFragment() != null) {
			getMailViewFragment().forward();
		}
	}

	@Override
	public void onLogout(MailboxProfile profile) {
		// Opens the splash screen with the logged-out login and finishes this activity.
		SplashScreenActivity.start(this, profile.getLogin());
		finish();
	}

	public void openDrawer() {
		// Works only on the left drawer and does nothing if it is already open.
		if (!isDrawerOpen()) {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public void closeDrawer() {
		if (isDrawerOpen()) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Registered once resume has completed and removed in onStop.
		registerDrawerListener();
	}

	public void stopDrawerListening() {
		unregisterDrawerListener();
	}

	@Override
	public void onProfileAdded(@NonNull MailboxProfile profile) {
		resetActionBarToStandard();
		// Meta-folder tracking is restarted only while the drawer is open, because
		// DrawerStateListener starts it on open and stops it on close.
		refreshMetaFolderTracking();
	}

	private void refreshMetaFolderTracking() {
		if (isDrawerOpen()) {
			FoldersFragment folder = (FoldersFragment) getFragment("navigation_drawer_folders");
			folder.startMetaFolderTracking();
		}
	}

	@Override
	public void onProfileRemoved(@NonNull MailboxProfile profile) {
		resetActionBarToStandard();
	}

	private void resetActionBarToStandard() {
		actionBarConfiguration = ActionBarConfiguration.STANDARD;
		actionBarConfiguration.configureActionBar(this);
	}

	@Override
	public void onRefresh() {
		resetActionBarToStandard();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		postStartupEvents();
		updateFoldersAndToolbar();
		detachProfileObserver();
	}

	private void updateFoldersAndToolbar() {
		FoldersFragment fragment = getFoldersFragment();
		if (fragment != null) {
			// The promo shield follows shouldShowPrimary and the menu highlight follows
			// shouldShowSecondary; the shield is skipped when the folders fragment is absent.
			fragment.setPromoShieldVisible(menuStateController.shouldShowPrimary());
		}
		customToolbar.setMenuHighlighted(menuStateController.shouldShowSecondary());
	}

	private void postStartupEvents() {
		// No events are posted once the activity is finishing.
		if (!isFinishing()) {
			performEvent(new PrivacyAgreementEvent(getActivityProvider()));
			performEvent(new DetectOutdatedSendingMailsEvent(getActivityProvider()));
		}
	}

	private void detachProfileObserver() {
		if (profileObserver != null) {
			profileObserver.onDetach();
			profileObserver = null;
		}
	}

	@Override
	public void onUpdateFinished() {
		// Same as onConfigurationChanged except that the promo UI is not refreshed.
		postStartupEvents();
		detachProfileObserver();
	}

	@Override
	public ActivityTutorial getActivityTutorial() {
		return tutorialDelegate;
	}

	@Override
	public FragmentTutorial getFragmentTutorial() {
		return tutorialDelegate;
	}

	@Override
	public SnackbarUpdater getSnackbarUpdater() {
		return snackbarUpdater;
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in this order: open drawer, open mail, mails fragment, toolbar mode.
		// Only then does the default back run.
		if (isDrawerOpen()) {
			closeDrawer();
			return;
		}
		if (isMailOpened()) {
			closeMailView();
			return;
		}
		// The mails fragment gets the press before the toolbar mode does.
		final MailsAbstractFragment mailsAbstractFragment = (MailsAbstractFragment) getFragment("navigation_drawer_mails");
		if (mailsAbstractFragment != null && mailsAbstractFragment.handleBackPressed()) {
			return;
		}
		// In STANDARD mode this returns to folder 0 from any other folder. Example: at folder 7,
		// back selects 0 and is consumed; at folder 0 it falls through to the default back.
		if (actionBarConfiguration.onBackPressed(this)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing key code 82 is handled like the home button and consumed; the code is read
		// from the event, and other keys go to the superclass.
		if (event.getKeyCode() == 82) {
			onHomeButtonClicked();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isMailOpened() {
		// A mail counts as open whenever a mail view fragment exists.
		return getMailViewFragment() != null;
	}

	@Override
	protected void onHeaderOpened(HeaderInfo headerInfo) {
		super.onHeaderOpened(headerInfo);
		// Marks the opened header as selected in the mail list.
		findMailsFragment().setSelectedHeader(headerInfo);
	}

	@Override
	public void onHomeButtonClicked() {
		// META_THREADS consumes home by returning to folder 0; STANDARD returns false, so the
		// drawer is toggled instead.
		if (actionBarConfiguration.onHomePressed(this)) {
			return;
		}
		handleHomePress();
	}

	@Override
	public boolean isMailViewDisplayed() {
		return isMailViewShown();
	}

	@Override
	public int getToolbarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
	}

	private void handleHomePress() {
		// Nothing happens unless the drawer is available. The lock mode is set before toggling,
		// and opening through home also records the menu open and enqueues the promo.
		if (isDrawerAvailable()) {
			drawerLayout.setDrawerLockMode(0);
			if (isDrawerOpen()) {
				closeDrawer();
			} else {
				openDrawer();
				openMenuAndRefreshFolders();
			}
		}
	}

	private void openMenuAndRefreshFolders() {
		trackMenuOpen();
		menuStateController.enqueuePromo();
		updateFoldersAndToolbar();
	}

	@Analytics
	private void trackMenuOpen() {
		final Map<String, String> info = new LinkedHashMap<>();
		// The highlighted value is the string "true" or "false" from shouldShowSecondary.
		info.put("highlighted", String.valueOf(isMenuButtonHighlighted()));
		if (!((Object) this instanceof AnalyticsContext)) {
			AnalyticsTracker.from(this).trackEvent("MenuOpen_Action", info);
		}
	}

	@Keep
	private String isMenuButtonHighlighted() {
		return Boolean.toString(menuStateController.shouldShowSecondary());
	}

	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		// Cancelling login for any folder other than 0 falls back to folder 0. Cancelling folder 0
		// itself switches to the first collected login, or finishes when there is none. The
		// superclass is told in both cases.
		if (folder.getId() != 0L) {
			getDataManager().setSelectedFolderId(0L);
		} else {
			finishOrSwitchAccount();
		}
		super.onFolderLoginCancelled(folder);
	}

	private void finishOrSwitchAccount() {
		// Requires the data manager to be a DefaultDataManagerImpl. A null result from
		// collectLogins means no profile to switch to.
		final MailboxProfile theFirstLogin = ((DefaultDataManagerImpl)getDataManager()).collectLogins();
		if (theFirstLogin != null) {
			getDataManager().setCurrentProfile(theFirstLogin);
		} else {
			finish();
		}
	}

	@Override
	public void setToolbarTag(String login) {
		final View toolbar = findViewById(R.id.toolbar);
		// The login is stored as the toolbar view's tag; nothing happens if the view is absent.
		if (toolbar != null) {
			toolbar.setTag(login);
		}
	}

	@Override
	public boolean onDialogOption(SearchDialogOption searchDialogOption) {
		// The mails fragment decides when it exists. Otherwise the option is shown in a snackbar
		// and reported as handled.
		if (mailsFragment != null) {
			return mailsFragment.handleOption(searchDialogOption);
		}
		snackbarUpdater.show(searchDialogOption);
		return true;
	}

	// Decides how the toolbar reacts to back and home presses in the current mail list mode
	private enum ActionBarConfiguration {

		STANDARD {
			@Override
			boolean onBackPressed(@NonNull SlideStackActivity activity) {
				// Any folder other than 0 returns to folder 0 and consumes back; at folder 0 the
				// press is left to the default handling.
				if (activity.getCurrentFolderId() != 0) {
					goBackToInbox(activity);
					return true;
				} else {
					return false;
				}
			}

			@Override
			boolean onHomePressed(@NonNull SlideStackActivity activity) {
				// Never consumes home, so handleHomePress toggles the drawer.
				return false;
			}

			@Override
			void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable icon) {
				setActionBarNavigationIcon(activity, icon);
			}
		},

		META_THREADS {
			@Override
			boolean onBackPressed(@NonNull SlideStackActivity activity) {
				// Back and home both leave meta-thread mode by returning to folder 0, whatever
				// folder is current.
				goBackToInbox(activity);
				return true;
			}

			@Override
			boolean onHomePressed(@NonNull SlideStackActivity activity) {
				goBackToInbox(activity);
				return true;
			}

			@Override
			void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable icon) {
				// The icon passed in is ignored; the up arrow drawable is always used.
				final Drawable arrowIcon = AppCompatResources.getDrawable(activity, R.drawable.ic_action_up_normal);
				setActionBarNavigationIcon(activity, arrowIcon);
			}
		};

		abstract boolean onBackPressed(@NonNull SlideStackActivity activity);

		abstract boolean onHomePressed(@NonNull SlideStackActivity activity);

		abstract void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable icon);

		/**
		 * Toolbar setup is left to the mails fragment; nothing happens before that fragment
		 * exists.
		 */
		void configureActionBar(@NonNull SlideStackActivity activity) {
			MailsAbstractFragment f = activity.getMailsFragment();
			if (f != null) {
				f.configureToolbar();
			}
		}

		protected void setActionBarNavigationIcon(@NonNull Activity activity, @Nullable Drawable icon) {
			Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
			toolbar.setNavigationIcon(icon);
		}

		protected void goBackToInbox(@NonNull SlideStackActivity activity) {
			// STANDARD is set before selectFolder, so the folder change and the configuration
			// after it both see standard mode. The enum may write the private field because it is
			// nested in the activity.
			activity.actionBarConfiguration = STANDARD;
			activity.selectFolder(0);
			configureActionBar(activity);
		}

	}

	/**
	 * Scroll host returned by getScrollHost. It passes the hidden flag on, and the mail view flag
	 * is true only when hidden and a mail view fragment exists.
	 */
	public class ToolbarVisibilityListener extends ToolbarController.BaseScrollHost {
		@Override
		public void onVisibilityChanged(boolean hidden) {
			getToolbarController().updateVisibility(hidden, hidden && hasMailViewFragment());
		}
	}

	/**
	 * onDrawerOpened starts meta-folder tracking and onDrawerClosed stops it, so tracking runs
	 * only while the drawer is open; opening also records the folders view and enqueues the promo.
	 */
	private class DrawerStateListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {
			FoldersFragment folder = (FoldersFragment) getFragment("navigation_drawer_folders");
			folder.trackFoldersView();
			MailsAbstractFragment mailsFragment = getMailsFragment();
			if(mailsFragment != null) {
				mailsFragment.onNavigationDrawerOpened();
			}
			getToolbarController().updateVisibility(true, SlideStackActivity.this.hasMailViewFragment());
			folder.startMetaFolderTracking();
			menuStateController.enqueuePromo();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			FoldersFragment folder = (FoldersFragment) getFragment("navigation_drawer_folders");
			folder.refreshNavDrawerData();
			folder.stopMetaFolderTracking();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}

	/**
	 * Access event run from postStartupEvents. It acts only when an agreement is required: a
	 * changed agreement resets acceptance and shows the prompt dialog, otherwise profiles are
	 * brought up to date. onEventComplete is called in every path that does not throw.
	 */
	private static class PrivacyAgreementEvent extends FragmentAccessEvent<ActivityProvider, ContentPlaceholder> {

		private static final long serialVersionUID = -52246621814243799L;

		PrivacyAgreementEvent(ActivityProvider provider) {
			super(provider);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			final PrivacyPolicyHelper privacyPolicyHelper = PrivacyPolicyHelper.from(getAppContextOrThrow());
			final CommonDataManager manager = getDataManagerOrThrow();
			if (privacyPolicyHelper.isAgreementRequired()) {
				if (privacyPolicyHelper.isAgreementChanged()) {
					manager.resetPrivacyAgreementAcceptance();
					final Fragment promptDialog = getOwnerOrThrow().getFragmentManager().findFragmentByTag("privacy_agreement_changed");
					if (promptDialog == null) {
						// The tag check above keeps a second dialog from being added;
						// commitAllowingStateLoss lets the add commit even after the state has
						// been saved.
						getOwnerOrThrow().getFragmentManager().beginTransaction().add(PrivacyAgreementChangedDialog.newInstance(), "privacy_agreement_changed").commitAllowingStateLoss();
						trackLicensePromptView(getAppContextOrThrow());
					}
				} else {
					ensureProfilesSubscribed(holder, manager);
				}
			}
			onEventComplete();
		}

		/**
		 * For each profile: an active one whose newsletter choice was never recorded sends its
		 * current acceptance, and is marked selected only on success, so a failed call is tried
		 * again on a later run. Inactive profiles are only logged. Independently, a synced profile
		 * without an accepted agreement is enabled.
		 */
		private void ensureProfilesSubscribed(AccessCallBackHolder holder, final CommonDataManager manager) throws AccessibilityException {
			for (MailboxProfile profile : manager.getProfiles()) {
				final String login = profile.getLogin();
				if (manager.isProfileActive(profile)) {
					if (!manager.wasNewsletterSelected(login)) {
						manager.changeNewsletterSubscription(holder, login, manager.isNewsletterAccepted(login), new DataManager.ResultHandler<DataManager.CompletionCallback>() {
							@Override
							public void handle(final DataManager.ValueCallback2<DataManager.CompletionCallback> callback) {
								callback.onValue(new DataManager.CompletionCallback() {
									@Override
									public void onSuccess() {
										manager.setNewslettersSelected(login, true);
									}

									@Override
									public void onError() {

									}
								});
							}
						});
					}
				} else {
					LOG.w("Profile with login = " + login + " is invalid or not supported receive newsletters feature");
				}
				if (manager.isProfileSynced(profile)) {
					if (!manager.isAgreementAccepted(login)) {
						manager.setProfileEnabled(new BaseMailboxContext(profile), true);
					}
				}
			}
		}

		@Analytics
		private void trackLicensePromptView(final Context context) {
			final Map<String, String> info = new LinkedHashMap<>();
			// Sent with an empty info map, and skipped when the context is an AnalyticsContext.
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.from(context).trackEvent("LicenseAgreementPrompt_View", info);
			}
		}

		@Override
		@NonNull
		protected ContentPlaceholder getCallHandler(@NonNull ActivityProvider provider) {
			// The event needs no real call handler, so an empty placeholder is returned.
			return new ContentPlaceholder();
		}
	}

	/**
	 * Account switch event that resets the selected folder to 0 after both a completed access and
	 * a sign-in button click.
	 */
	private static class SwitchAccountEvent extends SetAccountEvent<SlideStackActivity> {

		private static final long serialVersionUID = -4559533904620414283L;

		public SwitchAccountEvent(SlideStackActivity owner, MailboxProfile profile) {
			super(owner, profile);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			super.access(holder);
			getDataManager().setSelectedFolderId(0);
		}

		@Override
		public void onSignInButtonClick() {
			super.onSignInButtonClick();
			getDataManager().setSelectedFolderId(0);
		}
	}

	/**
	 * Access event that observes outdated outgoing messages on the main thread and shows a dialog
	 * with their count. Example: three outdated messages give a dialog built with 3. An empty
	 * list, a missing owner fragment or an existing dialog with the tag shows nothing.
	 */
	private static class DetectOutdatedSendingMailsEvent extends FragmentAccessEvent<ActivityProvider, ContentPlaceholder> {

		private static final long serialVersionUID = -5522404488829486892L;

		DetectOutdatedSendingMailsEvent(ActivityProvider provider) {
			super(provider);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			CommonDataManager dataManager = getDataManagerOrThrow();
			dataManager.getOutdatedMessages().observe(CommandExecutors.mainThread(), new ArbiterCallback<List<SendMessagePersistParamsImpl>>() {
				@Override
				public void onDone(List<SendMessagePersistParamsImpl> outdatedSendingMailIds) {
					if (!outdatedSendingMailIds.isEmpty()) {
						Fragment fragment = getOwner();
						if (fragment != null && fragment.getFragmentManager().findFragmentByTag("outdated_mails_dialog") == null) {
							fragment.getFragmentManager().beginTransaction()
									.add(OutdatedSendingMailsDialog.newInstance(outdatedSendingMailIds.size()), "outdated_mails_dialog")
									.commitAllowingStateLoss();
							trackOutdatedMailsView(fragment.getContext());
						}
					}
				}
			});
			// Runs right after the observer is registered, before any result has arrived.
			onEventComplete();
		}

		@Analytics
		private void trackOutdatedMailsView(final Context context) {
			final Map<String, String> info = new LinkedHashMap<>();
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.from(context).trackEvent("OutdateSendingConfirmation_View", info);
			}
		}

		@Override
		@NonNull
		protected ContentPlaceholder getCallHandler(@NonNull ActivityProvider provider) {
			return new ContentPlaceholder();
		}
	}

	// Runs on the "IPC" executor and holds the activity weakly so it can be collected meanwhile
	private static class ClearAnalyticsCommand extends MailCommand {

		/**
		 * If the activity has been collected by the time the command runs, clearAnalytics does
		 * nothing.
		 */
		private WeakReference<Activity> activityRef;

		public ClearAnalyticsCommand(Activity activity) {
			super(null);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected Object onExecute(CommandContext context) {
			return clearAnalytics(context);
		}

		@NonNull
		@Override
		protected CommandExecutor selectCodeExecutor(CommandContext context) {
			// The command body runs on the executor named "IPC" from the command context.
			return context.getExecutor("IPC");
		}

		protected Void clearAnalytics(CommandContext context) {
			Activity owner = activityRef.get();
			if (owner != null) {
				AnalyticsUtils.clear(owner);
			}
			// The command has no meaningful result, so it returns null.
			return null;
		}
	}

	/**
	 * Analytics value for the thread setting. It also records whether the current profile was
	 * missing on the last format call; isProfileMissing is false until format has run once.
	 */
	static class ThreadAnalyticsParams implements BannerAnalyticsParams<String>{

		/**
		 * Holds only the application context, so this helper does not keep an activity reachable.
		 */
		private final Context appContext;
		private boolean profileMissing;

		ThreadAnalyticsParams(Context context){
			appContext = context.getApplicationContext();
		}

		@Override
		public String format(String s) {
			// The argument is ignored. A missing manager, current context or profile all count as
			// missing and give "". Otherwise the result is "true" or "false" from
			// ThreadPreferenceActivity for that profile.
			CommonDataManager manager = CommonDataManager.getInstance(appContext);
			MailboxProfile profile = null;
			boolean isProfileMssing = true;
			if(manager != null) {
				MailboxContext context = manager.getCurrentProfile();
				if(context != null) {
					profile = context.getProfile();
					isProfileMssing = profile == null;
				}
			}
			profileMissing = isProfileMssing;
			return profileMissing ? "" : (String.valueOf(ThreadPreferenceActivity.isThreadsEnabled(appContext, profile)));
		}

		boolean isProfileMissing() {
			return profileMissing;
		}
	}
}
