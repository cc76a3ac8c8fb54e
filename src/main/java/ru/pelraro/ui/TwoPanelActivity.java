package ru.pelraro.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderRequest;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.ListenerProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewMenuFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The mailbox's base: the mail list, and the mail tapped in it in a mail view with its floating
 * menu. With two panes the mail shows beside the list; with one it slides over the list, which
 * comes back when the mail closes (back, or the mail is moved away).
 */
@LogConfig(logLevel = Level.D, logTag = "TwoPanelActivity")
public abstract class TwoPanelActivity extends AccessActivity implements ReadMailController,
        CommonMailListAdapter.MailListHost, MailHost {

    private static final Log LOG = Log.getLog(TwoPanelActivity.class);

    private static final String TAG_MAIL_VIEW = "mail_view_fragment";
    private static final String TAG_MAIL_VIEW_MENU = "mail_view_menu_fragment";
    private static final String EXTRA_CURRENT_HEADER = "extra_current_header";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_FOLDER_ID = "folder_id";
    private static final String EXTRA_FROM_PUSH = "extra_from_push";

    @Nullable
    private HeaderInfo currentHeader;
    private boolean editMode;
    /**
     * The account whose mails the list shows.
     */
    private String shownLogin;

    @Nullable
    protected abstract ViewGroup getMailViewContainer();

    @Nullable
    protected abstract RelativeLayoutPosition getContainerView();

    @Nullable
    protected abstract MailsAbstractFragment getMailsFragment();

    @Nullable
    protected abstract MailViewMenuFragment createMailViewMenuFragment();

    @Nullable
    protected abstract ViewGroup getFloatingMenuContainer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentHeader = (HeaderInfo) savedInstanceState.getSerializable(EXTRA_CURRENT_HEADER);
        }
        shownLogin = getDataManager().getCurrentLogin();
    }

    /**
     * When the account shown logged out meanwhile, the screen shows the Inbox of the account the
     * app went on to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String login = getDataManager().getCurrentLogin();
        if (shownLogin != null && login != null && !login.equals(shownLogin)) {
            getDataManager().setSelectedFolderId(0L);
            onLoginChanged(login);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFragmentsReady();
    }

    /**
     * The screen's fragments are added (or restored): a restored mail view shows again.
     */
    public void onFragmentsReady() {
        if (isMailOpened()) {
            onMailViewVisibilityChanged(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CURRENT_HEADER, currentHeader);
    }

    /**
     * Whether the screen was opened from a new-mail notification.
     */
    protected boolean isLaunchFromPush() {
        return getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
    }

    /**
     * A new intent brings the list of its folder to the front: an open mail closes.
     */
    protected void handleIntent(Intent intent) {
        LOG.d("handleIntent " + intent);
        if (isMailOpened()) {
            closeMailView();
        }
    }

    /**
     * Opens the account and folder the intent names (the draft editor names them after sending);
     * an intent that names none keeps the current ones.
     */
    protected void openFolderFromIntent() throws AccessibilityException {
        Intent intent = getIntent();
        String account = intent.getStringExtra(EXTRA_ACCOUNT);
        if (!TextUtils.isEmpty(account) && !account.equals(getDataManager().getCurrentLogin())) {
            getDataManager().setCurrentProfile(new MailboxProfile(account));
            onLoginChanged(account);
        }
        if (intent.hasExtra(EXTRA_FOLDER_ID)) {
            getDataManager().setSelectedFolderId(intent.getLongExtra(EXTRA_FOLDER_ID, 0L));
            onFolderChanged();
        }
    }

    /**
     * The current folder changed: the list shows it, and a mail of the old folder closes.
     */
    protected void onFolderChanged() {
        shownLogin = getDataManager().getCurrentLogin();
        if (isMailOpened()) {
            closeMailView();
        }
        MailsAbstractFragment mailsFragment = getMailsFragment();
        if (mailsFragment != null) {
            mailsFragment.onFolderChanged();
        }
    }

    /**
     * The current account changed.
     */
    public void onLoginChanged(String login) {
        if (this instanceof ToolbarHost) {
            ((ToolbarHost) this).setToolbarTag(login);
        }
        onFolderChanged();
    }

    @Override
    public void openHeader(HeaderInfo header) {
        if (!canOpenHeader(header) || !canOpenMailView()) {
            LOG.d("cannot open " + header);
            return;
        }
        ViewGroup container = getMailViewContainer();
        if (container == null) {
            return;
        }
        currentHeader = header;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), MailViewFragment.newInstance(header), TAG_MAIL_VIEW);
        ViewGroup menuContainer = getFloatingMenuContainer();
        MailViewMenuFragment menu = menuContainer == null ? null : createMailViewMenuFragment();
        if (menu != null) {
            transaction.replace(menuContainer.getId(), menu, TAG_MAIL_VIEW_MENU);
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        onHeaderOpened(header);
        onMailViewVisibilityChanged(true);
    }

    protected boolean canOpenHeader(HeaderInfo header) {
        return header != null;
    }

    protected boolean canOpenMailView() {
        return !isFinishing() && getMailViewContainer() != null;
    }

    protected void onHeaderOpened(HeaderInfo headerInfo) {
        LOG.d("opened " + headerInfo.getMailMessageId());
    }

    /**
     * Closes the mail and its menu; the list shows again.
     */
    protected void closeMailView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{TAG_MAIL_VIEW, TAG_MAIL_VIEW_MENU}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        currentHeader = null;
        onMailViewVisibilityChanged(false);
    }

    /**
     * The mail view shows or hides; its container follows.
     */
    public void onMailViewVisibilityChanged(boolean show) {
        ViewGroup container = getMailViewContainer();
        if (container != null) {
            container.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        ViewGroup menuContainer = getFloatingMenuContainer();
        if (menuContainer != null) {
            menuContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With one pane the list hides under the mail; with two it stays beside it.
     */
    protected void setMailListVisible(boolean visible) {
        MailsAbstractFragment mailsFragment = getMailsFragment();
        if (!hasTwoPanes() && mailsFragment != null && mailsFragment.getView() != null) {
            mailsFragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean hasTwoPanes() {
        return getResources().getBoolean(R.bool.has_two_panes);
    }

    protected boolean isMailOpened() {
        return currentHeader != null;
    }

    protected boolean isMailViewShown() {
        ViewGroup container = getMailViewContainer();
        return isMailOpened() && container != null && container.getVisibility() == View.VISIBLE;
    }

    @Nullable
    protected Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Nullable
    protected HeaderInfo getCurrentHeader() {
        return currentHeader;
    }

    @Nullable
    protected MailViewFragment getMailViewFragment() {
        return (MailViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIL_VIEW);
    }

    public MailViewFragment getActiveMailViewFragment() {
        return getMailViewFragment();
    }

    @Nullable
    protected MailViewMenuFragment getMailViewMenuFragment() {
        return (MailViewMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIL_VIEW_MENU);
    }

    public void updateMailViewMenu() {
        MailViewMenuFragment menu = getMailViewMenuFragment();
        if (menu != null) {
            menu.refresh();
        }
    }

    /**
     * The drawer opens only while no list is in edit mode.
     */
    public void onEditModeChanged(boolean editMode) {
        this.editMode = editMode;
    }

    protected boolean isDrawerAvailable() {
        return !editMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(RequestCode.from(requestCode), resultCode, data);
    }

    /**
     * A mail that an action (delete, move, spam ...) took away closes; the list offers the
     * action's undo. The mail view's move and spam answer under their dialogs' codes.
     */
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        if ((isEntityActionResult(requestCode, resultCode, data) || isMoveResult(requestCode, resultCode)) && isMailOpened()) {
            closeMailView();
            if (getMailsFragment() != null) {
                getMailsFragment().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data) {
        return false;
    }

    private static boolean isMoveResult(RequestCode requestCode, int resultCode) {
        return resultCode == RESULT_OK && (requestCode == RequestCode.MOVE_DIALOG || requestCode == RequestCode.SPAM_DIALOG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && this instanceof HomeButtonListener) {
            ((HomeButtonListener) this).onHomeButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open mail before anything else.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isMailOpened() && !event.isCanceled()) {
            closeMailView();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int getHeaderTopPadding(boolean isAdRefreshing) {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public boolean isShowingMessage(String mailMessageId) {
        return currentHeader != null && mailMessageId.equals(currentHeader.getMailMessageId()) && isMailViewShown();
    }

    @Override
    public void openMessage(String mailMessageId) {
        LOG.d("message shown " + mailMessageId);
        // The pane's mail view holds its body back until its content is told loaded here.
        MailViewFragment mailView = getMailViewFragment();
        if (mailView != null) {
            mailView.onContentLoaded();
        }
        updateMailViewMenu();
    }

    @Override
    public void onMessageLoadFailed(String mailMessageId) {
        LOG.w("message not loaded " + mailMessageId);
        updateMailViewMenu();
    }

    @Override
    public void onMessageInProtectedFolder(String mailMessageId) {
        MailViewMenuFragment menu = getMailViewMenuFragment();
        if (menu != null) {
            menu.setActionsEnabled(false);
        }
    }

    /**
     * Nothing holds the body's load back on this screen.
     */
    @Override
    public void resumeBodyLoad() {
    }

    /**
     * Nothing holds the reading back on this screen.
     */
    @Override
    public void resumeReading() {
    }

    /**
     * The mail view asks for the folder's password (its "enter password" button): a right one opens
     * the folder for this session and the mail's load runs again.
     */
    @Override
    public void onFolderAccessDenied(final AccessCallBack cb, final MailBoxFolder folder) {
        super.onFolderAccessDenied(cb, folder);
        final EditText password = new EditText(this);
        password.setId(R.id.folder_password);
        password.setHint(R.string.folder_password_hint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(folder.getName())
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginToFolder(cb, folder, password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void loginToFolder(final AccessCallBack cb, final MailBoxFolder folder, final String password) {
        final CommonDataManager dataManager = CommonDataManager.from(this);
        try {
            dataManager.requestFolderAccess(new AccessCallBackHolder(this, cb), dataManager.getCurrentProfile(),
                    new FolderRequest(folder.getId(), password), new ListenerProvider<DataManager.FolderAccessListener>() {
                        @Override
                        protected DataManager.FolderAccessListener getListener() {
                            return new DataManager.FolderAccessListener() {
                                @Override
                                public void onAuthRequired(MailboxProfile profile) {
                                    onAuthAccessDenied(cb, profile);
                                }

                                @Override
                                public void onAccessDenied() {
                                    Toast.makeText(TwoPanelActivity.this, R.string.folder_password_wrong, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    // The folder's login is kept with the account for this session.
                                    dataManager.getCurrentProfile().addFolderLogin(folder.getId(), password);
                                    provideAccessExecutor().execute(cb);
                                }

                                @Override
                                public void onError() {
                                    // The mail view keeps its "enter password" button for another try.
                                }

                                @Override
                                public void onCancelled() {
                                }
                            };
                        }
                    });
        } catch (AccessibilityException e) {
            // Signed out or locked meanwhile: the load runs again and its host resolves that first.
            provideAccessExecutor().execute(cb);
        }
    }

    /**
     * Opens the folder (and account) the screen's intent names, once the data manager can be
     * reached.
     */
    protected static class ChangeAccountAccessEvent extends FragmentAccessEvent<ActivityProvider, ContentPlaceholder> {

        private static final long serialVersionUID = 6342170184718812331L;

        public ChangeAccountAccessEvent(ActivityProvider provider) {
            super(provider);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow();
            TwoPanelActivity activity = (TwoPanelActivity) getOwnerOrThrow().getActivity();
            if (activity != null) {
                activity.openFolderFromIntent();
            }
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull ActivityProvider provider) {
            return new ContentPlaceholder();
        }
    }
}
