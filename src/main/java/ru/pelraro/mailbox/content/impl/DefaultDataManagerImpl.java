/*
 * Implements the data manager that screens call for mailbox work. Most public methods run an
 * access-check chain, build a command or command group bound to a mailbox context, and pass it to
 * the inherited submitRequest together with a completion handler that relays the result to the
 * caller. Folder lookups combine the folders cache with three virtual folders held in memory, and
 * schedule a folder reload when the cache lacks data. Logout cleans local state synchronously and
 * switches the active account, then runs database and server clean-up asynchronously. Accounts
 * still flagged as deleted get their logout retried through the initialization command.
 */
package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.MailRequestFactory;
import ru.pelraro.auth.AuthAccountStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.ctrl.UnreadNotifier;
import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxStateHelper;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.fragments.settings.pin.PinStorage;
import ru.pelraro.mailapp.AccountPhoneSettingsActivity;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailapp.service.sendmessage.SendMailService;
import ru.pelraro.mailbox.FolderLoginData;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.mailbox.cmd.AsyncCommandExecutor;
import ru.pelraro.mailbox.cmd.CheckEmailInAddressbookCmd;
import ru.pelraro.mailbox.cmd.CheckFilterExistingCmd;
import ru.pelraro.mailbox.cmd.CheckPinCmd;
import ru.pelraro.mailbox.cmd.ClearAccountCmd;
import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CreateFilterCmd;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.GetConfigurationCmd;
import ru.pelraro.mailbox.cmd.GetContactsCmd;
import ru.pelraro.mailbox.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.mailbox.cmd.LoadFoldersCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailMessageCmd;
import ru.pelraro.mailbox.cmd.ProfileSyncCmd;
import ru.pelraro.mailbox.cmd.ProgressCallback;
import ru.pelraro.mailbox.cmd.RefreshAttachLinksCmd;
import ru.pelraro.mailbox.cmd.RefreshFiltersCmd;
import ru.pelraro.mailbox.cmd.RemoveFolderMailItems;
import ru.pelraro.mailbox.cmd.ReplyMailMessageCmd;
import ru.pelraro.mailbox.cmd.RequestCompleteListener;
import ru.pelraro.mailbox.cmd.SavePinCmd;
import ru.pelraro.mailbox.cmd.SearchSuggestionCmd;
import ru.pelraro.mailbox.cmd.SendAvatarImageCmd;
import ru.pelraro.mailbox.cmd.SendCommand;
import ru.pelraro.mailbox.cmd.SetThreadsEnableCmd;
import ru.pelraro.mailbox.cmd.SingleCompleteListener;
import ru.pelraro.mailbox.cmd.SyncExecutor;
import ru.pelraro.mailbox.cmd.ThreadsSettingsCmd;
import ru.pelraro.mailbox.cmd.ThreadsSyncCmd;
import ru.pelraro.mailbox.cmd.UndoController;
import ru.pelraro.mailbox.cmd.UpdateFilterCmd;
import ru.pelraro.mailbox.cmd.UpdatePushPollingCmd;
import ru.pelraro.mailbox.cmd.database.ClearProfileDbCommand;
import ru.pelraro.mailbox.cmd.database.ClearUserProfileDataCommand;
import ru.pelraro.mailbox.cmd.database.DbRequestFactory;
import ru.pelraro.mailbox.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.mailbox.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.mailbox.cmd.database.LoadThread;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.DeleteAllSendMessageParamsCmdByLogin;
import ru.pelraro.mailbox.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageCmd;
import ru.pelraro.mailbox.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.mailbox.cmd.server.AvatarRefreshCmd;
import ru.pelraro.mailbox.cmd.server.ChangeAvatarCommand;
import ru.pelraro.mailbox.cmd.server.ChangeNameCommand;
import ru.pelraro.mailbox.cmd.server.ChangePhoneCommand;
import ru.pelraro.mailbox.cmd.server.ChangePhoneConfirmCmd;
import ru.pelraro.mailbox.cmd.server.CheckPhoneCmd;
import ru.pelraro.mailbox.cmd.server.CheckPhoneConfirmCmd;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusChecker;
import ru.pelraro.mailbox.cmd.server.CreateFolder;
import ru.pelraro.mailbox.cmd.server.DeleteAccountCommand;
import ru.pelraro.mailbox.cmd.server.DeleteAccountConfirmCommand;
import ru.pelraro.mailbox.cmd.server.DeleteFilter;
import ru.pelraro.mailbox.cmd.server.DeleteFolder;
import ru.pelraro.mailbox.cmd.server.FolderLoginCommand;
import ru.pelraro.mailbox.cmd.server.GetUserDataCmd;
import ru.pelraro.mailbox.cmd.server.LoadAttachesCmd;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SaveAttachmentsToCloudCommand;
import ru.pelraro.mailbox.cmd.server.ServerCommandEmailParams;
import ru.pelraro.mailbox.cmd.server.ServerCommandGroup;
import ru.pelraro.mailbox.cmd.server.ServerLogoutCmd;
import ru.pelraro.mailbox.cmd.server.SyncCmd;
import ru.pelraro.mailbox.cmd.server.TerminateSessionsCommand;
import ru.pelraro.mailbox.cmd.server.TokensSendCommand;
import ru.pelraro.mailbox.cmd.server.UpdateFolder;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.ConfigurationContent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.OnAuthorizedCommandCompleted;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.ThreadManager;
import ru.pelraro.mailbox.content.cache.FiltersCache;
import ru.pelraro.mailbox.content.cache.FoldersCache;
import ru.pelraro.mailbox.serverapi.request.RequestArbitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ShowNotificationTask;

/**
 * Builds on CommonDataManager, which supplies submitRequest, getCache, getOriginalCache,
 * getAccessChecker, getMailboxContext and the account list used throughout. This class adds the
 * concrete command wiring for each operation.
 */
@LogConfig(logTag = "DefaultDataManagerImpl", logLevel = Level.D)
public class DefaultDataManagerImpl extends CommonDataManager {

    /**
     * Pairs a SingleCompleteListener with the login it was created for, so code holding the
     * wrapper can later read which account the callback belongs to. A null callback is allowed,
     * and completions are then dropped.
     */
    public static class OnSingleCommandCompleted implements SingleCompleteListener {

        private final String mLogin;

        private final SingleCompleteListener mCallback;

        public OnSingleCommandCompleted(String login, SingleCompleteListener callback) {
            this.mLogin = login;
            this.mCallback = callback;
        }

        /**
         * Forwards the typed command and result unchanged; the stored login plays no part in
         * dispatch.
         */
        @Override
        public <T> void onSingleComplete(MailCommand<?, T> command, T result) {
            if (mCallback != null) {
                mCallback.onSingleComplete(command, result);
            }
        }

        public String getLogin() {
            return mLogin;
        }

    }

    /**
     * Runs the authorized-completion handling of OnAuthorizedCommandCompleted first, then notifies
     * the caller's listener. This variant lets every completion through, cancelled ones included,
     * and replyMailMessage, changeName and shareApp use it for that reason.
     */
    @LogConfig(logTag = "OnAuthCommandCompletedWithListenerUnchecked", logLevel = Level.D)
    public static class OnAuthCommandCompletedWithListenerUnchecked extends OnAuthorizedCommandCompleted {
        private CmdCompleteListener listener;

        public OnAuthCommandCompletedWithListenerUnchecked(AccessCallBackHolder cb, MailboxProfile mailboxProfile,
                                                           CommonDataManager dataManager, CmdCompleteListener listener) {
            super(cb, mailboxProfile, dataManager);
            this.listener = listener;
        }

        @Override
        public void onCommandComplete(MailCommand command) {
            // The base handling runs before the listener, so whatever the base class does on
            // completion has already happened when the caller is notified.
            super.onCommandComplete(command);
            if (isAllowed(command)) {
                if (listener != null) {
                    listener.onCommandComplete(command);
                }
            }
        }

        /**
         * Whether the listener is notified about the completed command.
         */
        protected boolean isAllowed(MailCommand command) {
            // Returning true means the listener also hears about cancelled commands;
            // OnAuthCommandCompletedWithListener narrows this.
            return true;
        }
    }

    /**
     * Same relay with one difference: the caller's listener is skipped for cancelled commands. The
     * base authorized-completion handling still runs for them, because super.onCommandComplete is
     * called before isAllowed is consulted.
     */
    public static class OnAuthCommandCompletedWithListener extends OnAuthCommandCompletedWithListenerUnchecked {
        public OnAuthCommandCompletedWithListener(AccessCallBackHolder cb, MailboxProfile mailboxProfile,
                                                  CommonDataManager dataManager, CmdCompleteListener listener) {
            super(cb, mailboxProfile, dataManager, listener);
        }

        @Override
        protected boolean isAllowed(MailCommand command) {
            // A cancelled command keeps the listener silent; every non-cancelled completion,
            // whatever its result, reaches it.
            return !command.isCancelled();
        }
    }

    /**
     * Completion handler for LoadFoldersCmd. It is an inner, non-static class because it calls
     * ensureExistingFolderSelected on the enclosing manager.
     */
    private class FoldersRequestCompleted extends OnAuthorizedCommandCompleted {
        public FoldersRequestCompleted(AccessCallBackHolder cb, MailboxProfile mailboxProfile, CommonDataManager dataManager) {
            super(cb, mailboxProfile, dataManager);
        }

        /**
         * Makes sure a folder that still exists is selected after the folders are loaded.
         */
        @Override
        public void onCommandComplete(MailCommand command) {
            // The base handling runs before the reselection, so ensureExistingFolderSelected sees
            // whatever state the authorized handling leaves behind.
            super.onCommandComplete(command);
            ensureExistingFolderSelected();
        }
    }

    /**
     * Virtual folders:
     * <ul>
     * <li>-2L - All unread</li>
     * <li>-3L - All flagged</li>
     * <li>-4L - All with attachments</li>
     * </ul>
     */
    private Map<Long, MailBoxFolder> virtualFolders = new LinkedHashMap<>();

    /**
     * Created once from the application in the constructor and returned by getPinStorage.
     * CheckPinCmd and SavePinCmd both receive this same instance.
     */
    private final PinStorage mAccountManagerPinStorage;

    /**
     * Single undo controller for the manager's lifetime, handed out by getUndoController.
     */
    private final UndoController mUndoController = new UndoController();
    /**
     * Consulted by getFoldersInternal to decide, from the cached folder list, whether a
     * LoadFoldersCmd is needed.
     */
    private final ReloadFoldersStrategy mReloadFoldersStrategy;
    /**
     * These field initializers run after the superclass constructor but before the constructor
     * body. The helpers therefore get this manager before initVirtualFolders has filled the map
     * and before the pin storage and reload strategy are assigned.
     */
    private final ThreadManager mThreadManager = new ThreadManagerImpl(this);
    private final MailManager mMailManager = new MailManagerImpl(this);
    private final AdsManager mAdsManager = new AdsManagerImpl(this);

    /**
     * The four loaders are created once here and returned unchanged by the matching getters.
     */
    private MessagesLoader mMessagesLoader = new MessagesLoader(this);
    private ThreadsLoader mThreadsLoader = new ThreadsLoader(this);
    private ThreadMessagesLoader mThreadMessagesLoader = new ThreadMessagesLoader(this);
    private SearchLoader mSearchLoader = new SearchLoader(this);

    /**
     * The superclass constructor runs first and sets up what getApplicationContext returns, and
     * initVirtualFolders needs that context to resolve its names.
     */
    public DefaultDataManagerImpl(Application application, String accountName) {
        super(application, accountName);
        initVirtualFolders();
        mAccountManagerPinStorage = new PinStorage(application);
        mReloadFoldersStrategy = new ReloadFoldersStrategy();
    }

    /**
     * Fills the map in the order -2, -3, -4. LinkedHashMap keeps that order, so getAllFolders
     * appends the virtual folders after the real ones in this same order. The names come from
     * string resources, resolved once at construction.
     */
    private void initVirtualFolders() {
        virtualFolders.put(-2L,
                new MailBoxFolder(getApplicationContext().getString(R.string.mailbox_all_unread), -2L));
        virtualFolders.put(-3L,
                new MailBoxFolder(getApplicationContext().getString(R.string.mailbox_all_flagged), -3L));
        virtualFolders.put(-4L,
                new MailBoxFolder(getApplicationContext().getString(R.string.mailbox_all_with_attachments), -4L));
    }

    /**
     * Each loader getter returns the same instance for the manager's lifetime; callers share it.
     */
    @Override
    public EntityManager<MailMessage, Long> getMessagesLoader() {
        return mMessagesLoader;
    }

    @Override
    public EntityManager<MailThreadRepresentation, Long> getThreadsLoader() {
        return mThreadsLoader;
    }

    @Override
    public EntityManager<MailMessage, String> getThreadMessagesLoader() {
        return mThreadMessagesLoader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EntityManager<MailMessage, MailboxSearch> getSearchLoader() {
        return mSearchLoader;
    }

    /**
     * Looks the message up in the currently selected folder for the access check. The HeaderInfo
     * overload uses the folder recorded in the header instead. Both build the command params with
     * the active profile's login.
     */
    @Override
    public void getMailMessage(AccessCallBackHolder cb, String messageId, CmdCompleteListener cmdCompleteListener, RequestInitiator source,
                               SelectMailContent.ContentType... types) throws AccessibilityException {
        MailMessageCmd.Params cmdParams = new MailMessageCmd.Params(messageId, getMailboxContext().getProfile().getLogin(), types);
        getMailMessageInternal(cb, getCurrentFolderId(), cmdParams, cmdCompleteListener, source);
    }

    @Override
    public void getMailMessage(AccessCallBackHolder cb, MailViewFragment.HeaderInfo headerInfo,
                               CmdCompleteListener cmdCompleteListener, RequestInitiator source,
                               SelectMailContent.ContentType... types) throws AccessibilityException {
        // The message id and folder id both come from the header, so a message opened from a list
        // can be checked against its own folder rather than the selected one.
        MailMessageCmd.Params cmdParams = new MailMessageCmd.Params(headerInfo.getMailMessageId(), getMailboxContext().getProfile().getLogin(),
                types);
        getMailMessageInternal(cb, headerInfo.getFolderId(), cmdParams, cmdCompleteListener, source);
    }

    /**
     * Any check in the chain can throw AccessibilityException, and then no command is submitted.
     * getFolder may schedule a folder reload for an unknown id and may return null;
     * checkFolderAccess gets that value as is.
     */
    private void getMailMessageInternal(AccessCallBackHolder cb, long folderId, MailMessageCmd.Params cmdParams,
                                        CmdCompleteListener cmdCompleteListener, RequestInitiator source)
            throws AccessibilityException {
        // The order is data manager, pin, authorization, then folder access. The folder is
        // resolved before the chain starts because it is an argument to the last check.
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess()
                .checkFolderAccess(getFolder(cb, folderId));
        // The context is read once and used for both the command and the completion handler, so
        // both refer to the same profile.
        MailboxContext mailboxContext = getMailboxContext();
        MailMessageCmd cmd = new MailMessageCmd(getApplicationContext(), mailboxContext, cmdParams, source);
        // OnAuthCommandCompletedWithListener keeps the caller's listener silent when the command
        // was cancelled.
        submitRequest(cmd, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, cmdCompleteListener));
    }

    /**
     * Builds a context for the named account rather than the active one and checks access for it.
     * The command is returned so the caller keeps a handle to it as a RequestCompleteListener.
     */
    @Override
    public RequestCompleteListener replyMailMessage(AccessCallBackHolder cb, final String accountName, String mailMessageId, String text,
                                                    CmdCompleteListener cmdCompleteListener) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        ReplyMailMessageCmd cmd = new ReplyMailMessageCmd(getApplicationContext(), mailboxContext, mailMessageId, text);
        // The unchecked handler reaches the caller even on cancellation. The message content URI
        // of the account is notified only when the reply was not cancelled, so message observers
        // are told of a change only after a completed reply.
        submitRequest(cmd, new OnAuthCommandCompletedWithListenerUnchecked(cb, mailboxContext.getProfile(), this, cmdCompleteListener) {
            @Override
            public void onCommandComplete(MailCommand command) {
                super.onCommandComplete(command);
                if (!command.isCancelled()) {
                    notifyResourceChanged(MailMessage.getContentUri(accountName));
                }
            }
        });
        return cmd;
    }

    /**
     * Uses the active account. The caller's listener is skipped for cancelled commands.
     */
    @Override
    public void getSearchSuggestion(AccessCallBackHolder cb, CmdCompleteListener cmdCompleteListener) throws AccessibilityException {
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();

        final MailboxContext mailboxContext = getMailboxContext();
        SearchSuggestionCmd cmd = new SearchSuggestionCmd(getApplicationContext(), mailboxContext);
        submitRequest(cmd, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, cmdCompleteListener));
    }

    /**
     * GetContactsCmd gets no mailbox context. The context is read only so the completion handler
     * is tied to the active profile.
     */
    @Override
    public void getContacts(AccessCallBackHolder cb, CmdCompleteListener cmdCompleteListener) throws AccessibilityException {
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();

        MailboxContext mailboxContext = getMailboxContext();
        GetContactsCmd cmd = new GetContactsCmd(getApplicationContext(), new GetContactsCmd.Params());
        submitRequest(cmd, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, cmdCompleteListener));
    }

    /**
     * Copies the cached real folders into a new list, so appending virtual folders never changes
     * the cache's own list. With attachment search supported all three virtual folders are added,
     * otherwise -4 is left out: for example real folders [Inbox, Sent] become [Inbox, Sent, all
     * unread, all flagged].
     */
    @Override
    public List<MailBoxFolder> getAllFolders(AccessCallBackHolder cb) throws AccessibilityException {
        List<MailBoxFolder> allFolders = new ArrayList<>(getFoldersInternal(cb));
        if (getMailboxContext().isFeatureSupported(MailFeature.ATTACHMENTS_SEARCH)) {
            allFolders.addAll(virtualFolders.values());
        } else {
            for (Long id : virtualFolders.keySet()) {
                // id is a boxed Long; comparing it with the long literal -4L unboxes it, so values
                // are compared rather than references.
                if (id != -4L) {
                    allFolders.add(virtualFolders.get(id));
                }
            }
        }
        return allFolders;
    }

    /**
     * Returns the list that getFoldersInternal gets from the cache, without virtual folders and
     * without copying it.
     */
    @Override
    public List<MailBoxFolder> getRealFolders(AccessCallBackHolder cb) throws AccessibilityException {
        return getFoldersInternal(cb);
    }

    /**
     * Returns whatever the cache holds now, which may be empty, and only schedules a reload when
     * the strategy asks for it. A caller sees reloaded folders on a later call. There is no pin
     * check here, unlike the message access path.
     */
    private List<MailBoxFolder> getFoldersInternal(AccessCallBackHolder cb) throws AccessibilityException {
        getAccessChecker()
                .checkDataManagerAccess()
                .checkAuthorizedAccess();

        FoldersCache cache = getCache().getFoldersCache();
        List<MailBoxFolder> folders = cache.getAll();
        if (mReloadFoldersStrategy.needReloadFolders(folders)) {
            MailboxContext mailboxContext = getMailboxContext();
            submitLoadFoldersRequest(cb, mailboxContext, mailboxContext.getProfile());
        }
        return folders;
    }

    /**
     * Shared by getFoldersInternal, getFolder and notifyProfileChanged. Completion goes through
     * FoldersRequestCompleted, which reselects a folder that still exists.
     */
    protected void submitLoadFoldersRequest(AccessCallBackHolder cb, MailboxContext mailboxContext, MailboxProfile profile) {
        submitRequest(new LoadFoldersCmd(getApplicationContext(), mailboxContext), new FoldersRequestCompleted(cb, profile, this));
    }

    /**
     * Reload folders for active profile
     */
    @Override
    protected void notifyProfileChanged(MailboxProfile activeProfile) {
        // The base handling runs first, then the folders of the new active profile are requested.
        // No caller is waiting on this reload, so an AccessCallBackHolder built from two nulls is
        // passed.
        super.notifyProfileChanged(activeProfile);
        submitLoadFoldersRequest(new AccessCallBackHolder(null, null), getMailboxContext(), activeProfile);
    }

    /**
     * Delegates with the active profile, which makes a cache miss schedule a folder load.
     */
    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder cb, long id) {
        return getFolder(cb, id, getMailboxContext().getProfile());
    }

    /**
     * Virtual ids -2, -3 and -4 come from the in-memory map without touching the cache. For real
     * ids a null profile uses the single-argument cache lookup and never triggers a reload. With a
     * profile, a miss schedules LoadFoldersCmd and this call still returns null: asking for folder
     * 42 of an account whose folders are not cached returns null now and queues the load.
     */
    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder cb, long id, MailboxProfile profile) {
        MailBoxFolder folder;
        if (virtualFolders.containsKey(id)) {
            folder = virtualFolders.get(id);
        } else {
            FoldersCache cache = getCache().getFoldersCache();
            if (profile == null) {
                folder = cache.get(id);
            } else {
                folder = cache.get(id, profile.getLogin());
                if (folder == null) {
                    submitLoadFoldersRequest(cb, getMailboxContext(), profile);
                }
            }
        }
        return folder;
    }

    /**
     * Sets the account name on the filters cache before reading it, so the cache keeps that
     * account as a side effect for later readers of the same cache.
     */
    @Override
    public List<Filter> getFilters(String accountName) {
        FiltersCache filters = getCache().getFiltersCache();
        filters.setAccountName(accountName);
        return filters.getAll();
    }

    /**
     * Checks access for the named account. On a non-cancelled completion it notifies the filter
     * content URI for the context's login, so filter observers reload. A cancelled run notifies
     * neither the caller nor the observers.
     */
    @Override
    public void refreshFilters(AccessCallBackHolder cb, final String accountName, CmdCompleteListener callback) throws AccessibilityException {
        final MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        RefreshFiltersCmd cmd = new RefreshFiltersCmd(getApplicationContext(), mailboxContext);
        submitRequest(cmd, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback) {
            @Override
            public void onCommandComplete(MailCommand command) {
                super.onCommandComplete(command);
                if (!command.isCancelled()) {
                    notifyResourceChanged(Filter.getContentUri(mailboxContext.getProfile().getLogin()));
                }
            }
        });
    }

    /**
     * The delete and RefreshFiltersCmd run as one CommandGroup in that order, so filters are
     * refreshed right after the deletion. filterNames may name several filters in one request.
     */
    @Override
    public void deleteFilter(AccessCallBackHolder cb, CmdCompleteListener callback, final String accountName, String... filterNames)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);

        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, DeleteFilter.class);
        DeleteFilter deleteFilter = new DeleteFilter(getApplicationContext(), new DeleteFilter.Params(mailboxContext, filterNames));
        commandGroup.addCommand(deleteFilter);
        commandGroup.addCommand(new RefreshFiltersCmd(getApplicationContext(), mailboxContext));

        submitRequest(commandGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Casts the active context to BaseMailboxContext and sets its folder to id before building the
     * command, so this call also changes the folder of the context returned by getMailboxContext.
     * The cast throws ClassCastException if another implementation is returned.
     */
    @Override
    public void cleanFolder(AccessCallBackHolder cb, long id, CmdCompleteListener callback) throws AccessibilityException {
        getAccessChecker()
                .checkDataManagerAccess()
                .checkAuthorizedAccess()
                .checkFolderAccess(getFolder(cb, id));
        BaseMailboxContext mailboxContext = (BaseMailboxContext) getMailboxContext();
        mailboxContext.setFolder(id);
        RemoveFolderMailItems cleanFolder = new RemoveFolderMailItems(getApplicationContext(), mailboxContext, id);
        submitRequest(cleanFolder, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Works on a fresh BaseMailboxContext for the folder's account, so a folder of an account
     * other than the active one can be renamed. The account gets its own MailboxAccessChecker
     * bound to that context.
     */
    @Override
    public void updateFolder(AccessCallBackHolder cb, MailBoxFolder folder, CmdCompleteListener callback) throws AccessibilityException {
        MailboxProfile mailboxProfile = getAccount(folder.getAccountName());
        MailboxContext mailboxContext = new BaseMailboxContext(mailboxProfile);
        MailboxAccessChecker accessChecker = new MailboxAccessChecker(getApplicationContext(), mailboxContext, this);
        accessChecker.checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess()
                .checkFolderAccess(folder);
        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, UpdateFolder.class);
        commandGroup.addCommand(new UpdateFolder(getApplicationContext(), new UpdateFolder.Params(mailboxContext, folder.getId(),
                folder.getName())));
        // A mail load with params (context, 0L, 0, 0) follows the rename in the same group.
        // createFolder and deleteFolder append the same load after their own command.
        LoadMailsParams<Long> params = new LoadMailsParams<Long>(mailboxContext, 0L, 0, 0);
        commandGroup.addCommand(MailRequestFactory.getInstance(getApplicationContext()).createLoadMailsCmd(params));

        submitRequest(commandGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Sets the folder on the new context before the access checks run, unlike updateFolder. The
     * chain here has no pin check.
     */
    @Override
    public void deleteFolder(AccessCallBackHolder cb, MailBoxFolder folder, CmdCompleteListener callback) throws AccessibilityException {
        MailboxProfile mailboxProfile = getAccount(folder.getAccountName());
        MailboxContext mailboxContext = new BaseMailboxContext(mailboxProfile);
        ((BaseMailboxContext) mailboxContext).setFolder(folder.getId());

        MailboxAccessChecker accessChecker = new MailboxAccessChecker(getApplicationContext(), mailboxContext, this);
        accessChecker.checkDataManagerAccess()
                .checkAuthorizedAccess()
                .checkFolderAccess(folder);
        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, DeleteFolder.class);
        commandGroup.addCommand(new DeleteFolder(getApplicationContext(), new DeleteFolder.Params(mailboxContext, folder.getId())));
        LoadMailsParams<Long> params = new LoadMailsParams<Long>(mailboxContext, 0L, 0, 0);
        commandGroup.addCommand(MailRequestFactory.getInstance(getApplicationContext()).createLoadMailsCmd(params));

        submitRequest(commandGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Returns the cached thread, or null. On a miss it starts LoadThread in the background and
     * still returns null right away, so callers must handle null and pick up the thread later
     * through onThreadLoaded. No access checks run here.
     */
    @Override
    public MailThread getThread(AccessCallBackHolder cb, String threadId) {
        MailThread thread = getCache().getMailThreadsCache().get(threadId);
        if (thread == null) {
            MailboxProfile mailboxProfile = getMailboxContext().getProfile();
            String account = mailboxProfile.getLogin();
            LoadThread loadThread = new LoadThread(getApplicationContext(),
                    new ru.pelraro.mailbox.cmd.server.ThreadParams<>(threadId, account));
            submitRequest(loadThread, new OnAuthorizedCommandCompleted(cb, mailboxProfile, this) {
                @Override
                public void onCommandComplete(MailCommand command) {
                    super.onCommandComplete(command);
                    if (!command.isCancelled()) {
                        // The result is read through a raw CommonResponse cast. onThreadLoaded
                        // runs only when the response and its item are both present, so an empty
                        // load stays silent.
                        LoadThread loadThread = (LoadThread) command;
                        AsyncDbHandler.CommonResponse<MailThread, Integer> response =
                                (AsyncDbHandler.CommonResponse) loadThread.getResult();
                        if (response != null && response.getItem() != null) {
                            onThreadLoaded(response.getItem().getId());
                        }
                    }
                }
            });
        }
        return thread;
    }

    /**
     * Runs no access checks and passes the caller's listener directly, so the
     * authorized-completion handling does not apply and cancelled commands reach the listener too.
     * cb is not used. The threads variant differs from checkMailsSenderInAddressbook only in the
     * factory method it calls.
     */
    @Override
    public void checkThreadsSenderInAddressbook(AccessCallBackHolder cb, CmdCompleteListener callback,
                                                ProgressCallback<GetEmailsInAddressbookCmd.ProgressData> progressCallback,
                                                String... recipients)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContext();
        GetEmailsInAddressbookCmd cmd = GetEmailsInAddressbookCmd.forThreads(getApplicationContext(), mailboxContext, progressCallback,
                recipients);
        submitRequest(cmd, callback);
    }

    /**
     * Same as the threads variant but built with GetEmailsInAddressbookCmd.forMails.
     */
    @Override
    public void checkMailsSenderInAddressbook(AccessCallBackHolder cb, CmdCompleteListener callback,
                                              ProgressCallback<GetEmailsInAddressbookCmd.ProgressData> progressCallback,
                                              String... recipients)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContext();
        GetEmailsInAddressbookCmd cmd = GetEmailsInAddressbookCmd.forMails(getApplicationContext(), mailboxContext, progressCallback, recipients);
        submitRequest(cmd, callback);
    }

    /**
     * Wraps GetUserDataCmd in a ServerCommandGroup for the active context. On an OK status the
     * returned fields are stored in the database. Any other status is dropped and no caller is
     * notified.
     */
    @Override
    public void refreshUserDataWithoutAuth() {
        MailboxContext mailboxContext = getMailboxContext();
        GetUserDataCmd getUserDataCmd = new GetUserDataCmd(getApplicationContext(), new ServerCommandEmailParams(mailboxContext));
        ServerCommandGroup userDataCmd = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, getUserDataCmd);
        submitRequest(userDataCmd, new CmdCompleteListener() {
            @Override
            public void onCommandComplete(MailCommand command) {
                // The group's result is a CommandStatus whose OK subclass carries the
                // GetUserDataCmd.Result as its data.
                if (command.getResult() instanceof CommandStatus.OK) {
                    GetUserDataCmd.Result result = (GetUserDataCmd.Result) ((CommandStatus.OK) command.getResult()).getData();
                    insertUserProfileDataToDb(result);
                }
            }
        });
    }

    /**
     * Copies email, first and last name, avatar URL, phone and birthday into UserProfileData. The
     * insert is submitted as a database request with no listener, so its outcome is not reported
     * back.
     */
    private void insertUserProfileDataToDb(GetUserDataCmd.Result result) {
        UserProfileData userProfileData = new UserProfileData(result.getEmail(), result.getFirstName(), result.getLastName(),
                result.getAvatarUrl(), result.getPhone(), result.getBirthday());
        InsertUserProfileDataCommand insertUserProfileData = new InsertUserProfileDataCommand(getApplicationContext(), userProfileData);
        submitRequest(DbRequestFactory.createRequest(insertUserProfileData));
    }

    /**
     * Runs GetUserDataCmd for the given context. NO_AUTH or BAD_SESSION marks the account as
     * unauthorized in the account store, while OK stores the profile. Either way completeListener,
     * if given, is called afterwards and so sees the account state already updated.
     */
    @Override
    public void refreshUserData(final MailboxContext mailboxContext, final CmdCompleteListener completeListener) {
        ServerCommandGroup serverCommandGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext);
        serverCommandGroup.addCommand(new GetUserDataCmd(getApplicationContext(), new ServerCommandEmailParams(mailboxContext)));
        final CmdCompleteListener insertingUserProfileDataCmdCompleteListener = new CmdCompleteListener() {
            @Override
            public void onCommandComplete(MailCommand command) {
                if (command.getResult() instanceof CommandStatus.NO_AUTH || command.getResult() instanceof CommandStatus.BAD_SESSION) {
                    setUnauthorizedData(new Account(mailboxContext.getProfile().getLogin(), "aol.mail.login.app"),
                            DefaultDataManagerImpl.this.getApplicationContext());
                } else if (command.getResult() instanceof CommandStatus.OK) {
                    GetUserDataCmd.Result result = (GetUserDataCmd.Result) ((CommandStatus.OK) command.getResult()).getData();
                    insertUserProfileDataToDb(result);
                }
                if (completeListener != null) {
                    completeListener.onCommandComplete(command);
                }
            }

            // Clears the stored password and writes the key_unauthorized flag. The Account is
            // built from the login and the app's account type, as every account-store access in
            // this class does.
            private void setUnauthorizedData(Account account, Context context) {
                Context appContext = context.getApplicationContext();
                AuthAccountStore accountStore = Authenticator.getAccountStore(appContext);
                accountStore.setPassword(account, null);
                accountStore.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        };
        submitRequest(serverCommandGroup, insertingUserProfileDataCmdCompleteListener);
    }

    /**
     * ChangeNameCommand and ProfileSyncCmd run as one group, rename first. The profile content URI
     * for the account is notified on every completion, cancelled ones included, because this
     * override does not check isCancelled.
     */
    @Override
    public void changeName(final String accountName, AccessCallBackHolder cb, String firstName, String lastName,
                           CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, ChangeNameCommand.class);
        ChangeNameCommand command = new ChangeNameCommand(getApplicationContext(),
                new ChangeNameCommand.Params(mailboxContext, firstName, lastName));
        commandGroup.addCommand(command);
        commandGroup.addCommand(new ProfileSyncCmd(getApplicationContext(),
                new ProfileSyncCmd.Params(mailboxContext.getProfile().getLogin())));
        submitRequest(commandGroup,
                new OnAuthCommandCompletedWithListenerUnchecked(cb, mailboxContext.getProfile(), this, callback) {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        super.onCommandComplete(command);
                        notifyResourceChanged(MailboxProfile.getContentUri(accountName));
                    }
                });
    }

    /**
     * Runs against getPinStorage with no access checks, and the listener receives the raw command.
     */
    @Override
    public void checkPin(PinCode pin, CmdCompleteListener cmdCompleteListener) {
        CheckPinCmd cmd = new CheckPinCmd(getPinStorage(), pin);
        submitRequest(cmd, cmdCompleteListener);
    }

    /**
     * Casts the application context to MailApplication, so this fails if the application is of
     * another class.
     */
    @Override
    public void savePin(PinCode pin, CmdCompleteListener cmdCompleteListener) {
        SavePinCmd cmd = new SavePinCmd(((MailApplication) getApplicationContext()), getPinStorage(), pin);
        submitRequest(cmd, cmdCompleteListener);
    }

    /**
     * Checks access for the named account. The progress callback goes into the command, and the
     * command is returned as a handle for the caller.
     */
    @Override
    public RequestCompleteListener startSendingAvatarImage(String accountName, AccessCallBackHolder cb, String path,
                                                           ProgressCallback<ChangeAvatarCommand.Progress> progressCallback,
                                                           CmdCompleteListener cmdCompleteListener)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        SendAvatarImageCmd cmd = new SendAvatarImageCmd(getApplicationContext(), mailboxContext, path, progressCallback);
        submitRequest(cmd, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, cmdCompleteListener));
        return cmd;
    }

    /**
     * Takes a caller-supplied context and runs no access checks. ChangeAvatarCommand reports
     * progress through the callback and AvatarRefreshCmd then runs with the same path. The group
     * is returned so the caller holds the whole sequence.
     */
    @Override
    public RequestCompleteListener addAvatar(MailboxContext mailboxContext, String path,
                                             ProgressCallback<ChangeAvatarCommand.Progress> progressCallback,
                                             CmdCompleteListener cmdCompleteListener) {
        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, ChangeAvatarCommand.class);
        ChangeAvatarCommand command = new ChangeAvatarCommand(getApplicationContext(),
                new ChangeAvatarCommand.Params(mailboxContext, path), progressCallback);
        commandGroup.addCommand(command);
        commandGroup.addCommand(new AvatarRefreshCmd(path));
        submitRequest(commandGroup, cmdCompleteListener);
        return commandGroup;
    }

    /**
     * Logs the given profile out locally without a server logout command. requestLogout is the
     * variant that adds ServerLogoutCmd.
     */
    @Override
    public void deleteProfile(MailboxProfile profileToDelete, DataManager.LogoutLastAccountListener listener) {
        logout(new BaseMailboxContext(profileToDelete), null, listener);
    }

    /**
     * @param listener - will be notified if no other accounts left
     */
    @Override
    public void requestLogout(LogoutLastAccountListener listener) {
        // The server logout is built for the profile of getMailboxContextOrigin, while the local
        // clean-up inside logout uses the profile of getMailboxContext.
        logout(getMailboxContext(), new ServerLogoutCmd(getApplicationContext(), getMailboxContextOrigin().getProfile()), listener);
    }

    /**
     * Wraps the inherited initialization command. Retry sequences for accounts still flagged as
     * deleted are added after it in the same group.
     */
    @Override
    protected MailCommand<?, ?> createInitializationCommand() {
        return new LogoutRetryCommandGroup(super.createInitializationCommand());
    }

    /**
     * Cancels pending requests, cleans each profile locally and queues its send-parameter
     * deletion, database clean-up, profile-data clean-up and server logout in one SendCommand.
     * Shared data and the active account are cleared before that queue runs asynchronously, and
     * once it finishes the RequestArbitor blocks further requests. logoutFromSmartLock is not
     * called on this path.
     */
    @Override
    public void requestLogoutAll() {
        cancelRequests();
        SendCommand logoutCommands = new SendCommand() {};
        for (MailboxProfile profile : getAccounts()) {
            cleanProfile(profile);
            logoutCommands.addCommand(new DeleteAllSendMessageParamsCmdByLogin(getApplicationContext(), profile.getLogin()));
            logoutCommands.addCommand(new ClearProfileDbCommand(getApplicationContext(), profile));
            logoutCommands.addCommand(new ClearUserProfileDataCommand(getApplicationContext(), profile.getLogin()));
            logoutCommands.addCommand(new ServerLogoutCmd(getApplicationContext(), profile));
        }
        // cleanCommonData and setAccount(null) run before the queued commands start, so push,
        // saved preferences and the unread badge are cleared at once while server logouts may
        // still be running.
        cleanCommonData();
        setAccount(null);
        new AsyncCommandExecutor(logoutCommands) {
            @Override
            protected void onAsyncCommandCompleted() {
                RequestArbitor.getInstance(getApplicationContext()).setRequestsBlocked(true);
            }
        }.execute();
    }

    /**
     * Initialization command whose first member is the base command, followed by one retry
     * sequence per account flagged account_value_deleted in the account store.
     * getAllAccountsInAccountManager is forwarded to the base command, which must implement
     * DataManagerInitializationCommand or the cast throws.
     */
    private class LogoutRetryCommandGroup extends SendCommand implements DataManagerInitializationCommand {

        private final MailCommand mBaseInitializationCommand;

        public LogoutRetryCommandGroup(MailCommand baseInitializationCommand) {
            this.mBaseInitializationCommand = baseInitializationCommand;
            addCommand(mBaseInitializationCommand);
            List<MailCommand> logoutRetryCommands = collectLogoutRetryCommands();
            for (MailCommand command : logoutRetryCommands) {
                addCommand(command);
            }
        }

        /**
         * Scans every account of the app's account type. An account still carrying the flag
         * written by markProfileAsDeleting gets a retry sequence, in the order the account store
         * returns them.
         */
        private List<MailCommand> collectLogoutRetryCommands() {
            List<MailCommand> logoutRetryCommands = new ArrayList<>();
            AuthAccountStore accountStore = Authenticator.getAccountStore(getApplicationContext());
            Account[] accounts = accountStore.getAccountsByType("aol.mail.login.app");
            for (Account account : accounts) {
                String accountDeletedFlag = accountStore.getUserData(account, "account_key_deleted");
                if ("account_value_deleted".equals(accountDeletedFlag)) {
                    logoutRetryCommands.add(createLogoutRetryCommand(getAccount(account.name)));
                }
            }
            return logoutRetryCommands;
        }

        /**
         * Double-brace initialization: an anonymous SendCommand whose instance initializer adds
         * the steps. The order is clear account data, delete queued send parameters, clear the
         * profile database, log out on the server, and finally SwitchToNextAccountCmd drops the
         * cached profile and activates another account.
         */
        private MailCommand createLogoutRetryCommand(final MailboxProfile profile) {
            return new SendCommand() {{
                addCommand(new ClearAccountCmd(new ClearAccountCmd.Params(getApplicationContext(), profile.getLogin())));
                addCommand(new DeleteAllSendMessageParamsCmdByLogin(getApplicationContext(), profile.getLogin()));
                addCommand(new ClearProfileDbCommand(getApplicationContext(), profile));
                addCommand(new ServerLogoutCmd(getApplicationContext(), profile));
                addCommand(new SwitchToNextAccountCmd(profile));
            }};
        }

        /**
         * The group itself only forwards this flag from the base initialization command.
         */
        @Override
        public boolean getAllAccountsInAccountManager() {
            return ((DataManagerInitializationCommand) mBaseInitializationCommand).getAllAccountsInAccountManager();
        }
    }

    /**
     * Command placed last in each retry sequence. It removes the profile from the original cache
     * and then switches the active account away from it.
     */
    private class SwitchToNextAccountCmd extends MailCommand<MailboxProfile, Void> {

        public SwitchToNextAccountCmd(MailboxProfile params) {
            super(params);
        }

        @Override
        protected Void onExecute() {
            MailboxProfile profile = getParams();
            // The profile is removed from the original cache before the switch, and the command's
            // result is null, so the chosen next profile is not reported.
            getOriginalCache().remove(MailboxProfile.class, profile.getLogin());
            switchToNextAccount(profile);
            return null;
        }
    }

    /**
     * @param context contains profile to logout
     * @param logoutCommand may be null if not required to make logout on server
     */
    private void logout(final MailboxContext context, final MailCommand logoutCommand, LogoutLastAccountListener listener) {
        // logoutFromSmartLock starts first and continues on its own through GoogleApiClient
        // callbacks. Pending requests are then cancelled and onLogout runs before any local state
        // of the profile is cleared.
        logoutFromSmartLock(context);
        cancelRequests();
        onLogout();
        final MailboxProfile currentProfile = context.getProfile();
        cleanProfile(currentProfile);
        // switchToNextAccount activates the first remaining account and returns it, or null when
        // this was the last one. Null triggers common-data clean-up here and, at the end, the
        // last-account listener.
        final MailboxProfile nextProfile = switchToNextAccount(currentProfile);

        if (nextProfile == null) {
            cleanCommonData();
        }

        // Database and server clean-up runs asynchronously after the local switch. When it
        // finishes, no remaining accounts blocks the RequestArbitor; otherwise the unread badge is
        // recomputed over the remaining accounts.
        new AsyncCommandExecutor(new SendCommand() {{
            addCommand(new DeleteAllSendMessageParamsCmdByLogin(getApplicationContext(), currentProfile.getLogin()));
            addCommand(new ClearProfileDbCommand(getApplicationContext(), currentProfile));
            addCommand(new ClearUserProfileDataCommand(getApplicationContext(), currentProfile.getLogin()));
            if (logoutCommand != null) {
                addCommand(logoutCommand);
            }
        }}) {
            @Override
            protected void onAsyncCommandCompleted() {
                if (getAccounts().size() == 0) {
                    RequestArbitor.getInstance(getApplicationContext()).setRequestsBlocked(true);
                } else {
                    UnreadNotifier.updateUnread(getApplicationContext(), getAccountsUnreadCount());
                }
            }
        }.execute();

        // The listener fires synchronously right after the asynchronous work is started, not after
        // it finishes.
        if (nextProfile == null && listener != null) {
            listener.onLogout(currentProfile);
        }
    }

    /**
     * Synchronous local clean-up for one profile: notifications, saved mailbox state, the deletion
     * flag, both caches, per-account settings, the account store entry, the send service's account
     * and contact shortcuts. The flag is written before removeFromAccountManager, so an account
     * whose removal does not complete still carries it for LogoutRetryCommandGroup.
     */
    private void cleanProfile(MailboxProfile profile) {
        ShowNotificationTask.clearActionErrorNotification(getApplicationContext(), profile.getLogin());
        ShowNotificationTask.clearNotification(
                new ShowNotificationTask.ClearNotificationConfig.Builder(getApplicationContext(), profile.getLogin()).build());
        MailboxStateHelper.clearMailboxState(profile.getLogin());
        markProfileAsDeleting(profile);
        removeAccountFromCache(profile);
        BaseSettingsActivity.clearSettings(getApplicationContext(), profile.getLogin());
        removeFromAccountManager(profile);
        SendMailService.logoutAccount(getApplicationContext(), profile.getLogin());
        clearContactShortcuts();
    }

    /**
     * Clears state shared by all accounts. It is called only from requestLogoutAll and from logout
     * when no next profile exists. The MailApplication cast fails on another application class.
     */
    private void cleanCommonData() {
        UnreadNotifier.clear(getApplicationContext());

        ((MailApplication) getApplicationContext()).getPushTransport().unregister();
        unregisterAll();
        deleteSavedProfile();
        clearFirstLaunchBannersDownloadFlag();
    }

    /**
     * Writes the same key and value that collectLogoutRetryCommands looks for.
     */
    private void markProfileAsDeleting(MailboxProfile profile) {
        Account account = new Account(profile.getLogin(), "aol.mail.login.app");
        AuthAccountStore accountStore = Authenticator.getAccountStore(getApplicationContext());
        accountStore.setUserData(account, "account_key_deleted", "account_value_deleted");
    }


    /**
     * setAccount is skipped when the candidate equals the origin profile. With no other account
     * the candidate is null, equals(null) returns false, and setAccount(null) is then called.
     */
    private MailboxProfile switchToNextAccount(MailboxProfile profile) {
        MailboxProfile nextProfileToActivate = getNextMailboxProfile(profile);
        if (!getMailboxContextOrigin().getProfile().equals(nextProfileToActivate)) {
            setAccount(nextProfileToActivate);
        }
        return nextProfileToActivate;
    }

    /**
     * Cancels every request in the RequestArbitor, including those of other accounts, and clears
     * the in-memory password of the profile before submitting. Stored tokens, password and
     * authorization state are wiped only when the group's status is OK. The caller's listener is
     * called in every case and is dereferenced without a null check, so it must not be null.
     */
    @Override
    public void terminateSession(final String login, final CmdCompleteListener cmdCompleteListener) {
        RequestArbitor.getInstance(getApplicationContext()).cancelAll();
        MailboxProfile profile = getAccount(login);
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        final Context appContext = getApplicationContext();
        final CommandGroup commandGroup = new CommandGroup(appContext, mailboxContext, TerminateSessionsCommand.class);
        TerminateSessionsCommand command = new TerminateSessionsCommand(appContext, new TerminateSessionsCommand.Params(mailboxContext));
        commandGroup.addCommand(command);
        mailboxContext.getProfile().clearPassword();

        submitRequest(commandGroup, new CmdCompleteListener() {
            @Override
            public void onCommandComplete(MailCommand command) {
                // The status is read from the group captured in the closure, not from the command
                // passed to the callback.
                if (CommandStatusChecker.statusOK(commandGroup.getResult())) {
                    clearSessionInAccountManager();
                }
                cmdCompleteListener.onCommandComplete(command);
            }

            // Sets each listed token type to null for the account, then clears the password and
            // writes the key_unauthorized flag, the same flag refreshUserData writes on NO_AUTH or
            // BAD_SESSION.
            private void clearSessionInAccountManager() {
                Context context = appContext.getApplicationContext();
                AuthAccountStore accountStore = Authenticator.getAccountStore(context);
                Account account = new Account(login, "aol.mail.login.app");
                String[] userDataToClear = {"ru.pelraro", "security_tokens_extra", "ru.pelraro.mpop.token",
                        "ru.pelraro.oauth2.access", "ru.pelraro.oauth2.refresh"};
                for (String key : userDataToClear) {
                    accountStore.setAuthToken(account, key, (String) null);
                }
                accountStore.setPassword(account, null);
                accountStore.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        });
    }

    /**
     * Wraps a single SyncCmd in a SendCommand and runs it through SyncExecutor, with no listener
     * and no access checks.
     */
    @Override
    public void requestSync(final Account account, String authority, final Bundle extras) {
        SyncExecutor syncExecutor = new SyncExecutor(new SendCommand() {{
            SyncCmd.Params params = new SyncCmd.Params(account, authority, extras);
            addCommand(new SyncCmd(getApplicationContext(), params));
        }});
        syncExecutor.execute();
    }

    /**
     * Request an expedited manual sync for the active account.
     */
    @Override
    public void requestUrgentSync(String authority) {
        // Does nothing when the active context has no profile. Otherwise it sets the manual and
        // expedited extras, the same two that requestSyncOffline sets.
        MailboxContext mailboxContext = getMailboxContext();
        MailboxProfile profile = mailboxContext.getProfile();
        if (profile != null) {
            Account account = new Account(profile.getLogin(), "aol.mail.login.app");
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            requestSync(account, authority, extras);
        }
    }

    /**
     * Removes the saved current-account login from the default shared preferences; apply writes
     * asynchronously.
     */
    private void deleteSavedProfile() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("cur_account_login");
        editor.apply();
    }

    /**
     * Stores banners_download as true in the default shared preferences, again with an
     * asynchronous apply.
     */
    private void clearFirstLaunchBannersDownloadFlag() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("banners_download", true);
        editor.apply();
    }

    /**
     * Removes the profile, keyed by login, from both the original cache and the accounts cache.
     */
    private void removeAccountFromCache(MailboxProfile profile) {
        getOriginalCache().remove(MailboxProfile.class, profile.getLogin());
        getCache().getAccountsCache().remove(profile.getLogin());
    }

    /**
     * Removal is requested with no callback and no handler, so its outcome is not observed here.
     */
    private void removeFromAccountManager(MailboxProfile profile) {
        Account account = new Account(profile.getLogin(), "aol.mail.login.app");
        AuthAccountStore accountStore = Authenticator.getAccountStore(getApplicationContext());
        accountStore.removeAccount(account, (AccountManagerCallback) null, (Handler) null);
    }

    /**
     * Picks the next account relative to the origin context's profile.
     */
    public MailboxProfile getNextMailboxProfile() {
        return getNextMailboxProfile(getMailboxContextOrigin().getProfile());
    }

    /**
     * Returns the first account other than the given one, or null if there is none.
     */
    public MailboxProfile getNextMailboxProfile(MailboxProfile profileToDelete) {
        // Returns the first account in getAccounts order that differs from the argument: with
        // accounts [a, b] and a given, b is returned; with only [a], null.
        for (MailboxProfile account : getAccounts()) {
            if (!account.equals(profileToDelete)) {
                return account;
            }
        }
        return null;
    }

    /**
     * No access checks run here. The caller's listener gets the raw completion, cancelled or not.
     */
    @Override
    public void addMessageToQueueForSending(SendMessagePersistParamsImpl params, CmdCompleteListener cb) throws AccessibilityException {
        SendMessageCmd sendMessageCmd = new SendMessageCmd(getApplicationContext(), params);
        submitRequest(sendMessageCmd, cb);
    }

    @Override
    public RequestCompleteListener loadAttaches(AccessCallBackHolder cb, Collection<AttachInformation> attaches, String folder,
                                                String path, String subPath, ProgressCallback<LoadAttachesCmd.Progress> progressCallback,
                                                CmdCompleteListener callback) throws AccessibilityException {
        // Adds a write-external-storage permission check to the usual chain. The command is
        // returned as a handle and carries the progress callback.
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess()
                .checkPermissions(Permission.WRITE_EXTERNAL_STORAGE);
        LoadAttachesCmd command = new LoadAttachesCmd(getApplicationContext(), getMailboxContext(), attaches, folder, path, subPath,
                progressCallback);
        submitRequest(command, callback);
        return command;
    }

    @Override
    public void refreshAttachLinks(AccessCallBackHolder cb, final MailMessageContent content, CmdCompleteListener callback)
            throws AccessibilityException {
        getAccessChecker()
                .checkDataManagerAccess()
                .checkAuthorizedAccess();

        // AttachLinkLoadCommand is built for the content's link group id and handed to
        // RefreshAttachLinksCmd together with the content. Only the outer command is submitted.
        AttachLinkLoadCommand.Params params = new AttachLinkLoadCommand.Params(getMailboxContext(), content.getAttachLinkGroupId());
        AttachLinkLoadCommand refreshAttachLinks = new AttachLinkLoadCommand(getApplicationContext(), params);
        RefreshAttachLinksCmd command =
                new RefreshAttachLinksCmd(getApplicationContext(), getMailboxContext(), content, refreshAttachLinks);
        submitRequest(command, callback);
    }

    @Override
    public void saveAttachmentToCloud(AccessCallBackHolder cb, CmdCompleteListener callback, Collection<Attach> attachments)
            throws AccessibilityException {
        // Checks access for the active account. The destination folder name comes from a string
        // resource, and a single save command runs inside a group.
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();

        MailboxContext mailboxContext = getMailboxContext();
        CommandGroup commands = new CommandGroup(getApplicationContext(), mailboxContext, SaveAttachmentsToCloudCommand.class);
        String folder = getApplicationContext().getString(R.string.cloud_folder_to_save);
        SaveAttachmentsToCloudCommand.Params params = new SaveAttachmentsToCloudCommand.Params(mailboxContext, attachments, folder);
        SaveAttachmentsToCloudCommand saveCommands = new SaveAttachmentsToCloudCommand(getApplicationContext(), params);
        commands.addCommand(saveCommands);
        submitRequest(commands, callback);
    }

    @Override
    public void createFolder(AccessCallBackHolder cb, MailBoxFolder folder, CmdCompleteListener callback) throws AccessibilityException {
        // Checks access for the folder's account, creates the folder by name and then runs the
        // same zero-parameter mail load as updateFolder.
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(folder.getAccountName());
        CommandGroup commandGroup = new CommandGroup(getApplicationContext(), mailboxContext, CreateFolder.class);
        commandGroup.addCommand(new CreateFolder(getApplicationContext(), new CreateFolder.Params(mailboxContext, folder.getName())));
        LoadMailsParams<Long> params = new LoadMailsParams<>(mailboxContext, 0L, 0, 0);
        commandGroup.addCommand(MailRequestFactory.getInstance(getApplicationContext()).createLoadMailsCmd(params));

        submitRequest(commandGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public MailCommand shareApp(AccessCallBackHolder cb, MailCommand shareCommand, CmdCompleteListener callback) throws AccessibilityException {
        // Wraps any caller-provided command in a ServerCommandGroup and returns the group. The
        // unchecked handler passes cancelled completions on too.
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();

        ServerCommandGroup command = ServerCommandGroup.createRequest(getApplicationContext(), getMailboxContext(), shareCommand);
        submitRequest(command, new OnAuthCommandCompletedWithListenerUnchecked(cb, getMailboxContext().getProfile(),
                this, callback));
        return command;
    }

    @Override
    public void loginInFolder(AccessCallBackHolder cb, MailboxContext mailboxContext, FolderLoginData folderLoginData, CmdCompleteListener callback)
            throws AccessibilityException {
        // The checks use the active context while the command uses the context passed in. The
        // caller's listener is attached directly.
        getAccessChecker()
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();

        CommandGroup command = new CommandGroup(getApplicationContext(), mailboxContext, FolderLoginCommand.class);
        command.addCommand(new FolderLoginCommand(getApplicationContext(), new FolderLoginCommand.Params(mailboxContext, folderLoginData)));

        submitRequest(command, callback);
    }

    @Override
    public void createFilter(String accountName, AccessCallBackHolder cb, FilterParameters params, CmdCompleteListener callback)
            throws AccessibilityException {
        // Checks access for the named account; the caller's listener is skipped for cancelled
        // commands.
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        CreateFilterCmd command = new CreateFilterCmd(getApplicationContext(), mailboxContext, params);
        submitRequest(command, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void updateFilter(String accountName, AccessCallBackHolder cb, FilterParameters filterParameters, String filterId,
                             CmdCompleteListener callback) throws AccessibilityException {
        // Same wiring as createFilter, with the id of the filter to update added to the command.
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        UpdateFilterCmd command = new UpdateFilterCmd(getApplicationContext(), mailboxContext, filterParameters, filterId);
        submitRequest(command, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void checkFilterExisting(FilterParameters params, CmdCompleteListener callback) {
        // Uses the active context with no access checks and attaches the listener directly.
        MailboxContext mailboxContext = getMailboxContext();
        CheckFilterExistingCmd command = new CheckFilterExistingCmd(getApplicationContext(), mailboxContext, params);
        submitRequest(command, callback);
    }

    @Override
    public void deleteAccount(AccessCallBackHolder cb, String accountName, CmdCompleteListener callback) throws AccessibilityException {
        // Runs DeleteAccountCommand inside a ServerCommandGroup for the named account. None of the
        // local logout steps run here.
        MailboxContext context = getMailboxContextAndCheckAccess(accountName);
        DeleteAccountCommand command = new DeleteAccountCommand(getApplicationContext(), new DeleteAccountCommand.Params(context));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), context, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, context.getProfile(), this, callback));
    }

    @Override
    public void callForDeleteAccount(AccessCallBackHolder cb, String accountName, String prefix, CmdCompleteListener callback)
            throws AccessibilityException {
        // Reads the phone saved for the account and sends tokens with the DELETE_ACCOUNT target.
        // callForCheckPhone differs only in the target, while callForChangePhone uses the number
        // passed in instead of the saved one.
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        String accountPhone = AccountPhoneSettingsActivity.getAccountPhone(getApplicationContext(), accountName);
        TokensSendCommand command = new TokensSendCommand(getApplicationContext(), new TokensSendCommand.Params(mailboxContext, prefix,
                TokensSendCommand.Target.DELETE_ACCOUNT, accountPhone));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void callForCheckPhone(AccessCallBackHolder cb, String accountName, String prefix, CmdCompleteListener callback)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        String accountPhone = AccountPhoneSettingsActivity.getAccountPhone(getApplicationContext(), accountName);
        TokensSendCommand command = new TokensSendCommand(getApplicationContext(), new TokensSendCommand.Params(mailboxContext, prefix,
                TokensSendCommand.Target.CHECK_PHONE, accountPhone));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void callForChangePhone(AccessCallBackHolder cb, String accountName, String prefix, String phoneNumberValue, CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        TokensSendCommand command = new TokensSendCommand(getApplicationContext(), new TokensSendCommand.Params(mailboxContext, prefix,
                TokensSendCommand.Target.CHANGE_PHONE, phoneNumberValue));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void checkPhone(AccessCallBackHolder cb, String accountName, CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        // Builds CheckPhoneCmd with DeleteAccountCommand.Params for the context.
        CheckPhoneCmd command = new CheckPhoneCmd(getApplicationContext(), new DeleteAccountCommand.Params(mailboxContext));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void checkPhoneConfirm(AccessCallBackHolder cb, String accountName, String prefix, String phoneNumberValue, CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        // Reuses DeleteAccountConfirmCommand.Params with prefix and number; changePhoneConfirm
        // builds its params the same way.
        CheckPhoneConfirmCmd command = new CheckPhoneConfirmCmd(getApplicationContext(), new DeleteAccountConfirmCommand.Params(mailboxContext,
                prefix, phoneNumberValue));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void checkEmailInSystemAddressBook(String email, CmdCompleteListener callback) {
        // Checks the address against the system address book with no mailbox context and no access
        // checks.
        CheckEmailInAddressbookCmd command = new CheckEmailInAddressbookCmd(getApplicationContext(), email);
        submitRequest(command, callback);
    }

    @Override
    public void changePhone(AccessCallBackHolder cb, String accountName, String prefix, String phoneNumberValue, CmdCompleteListener callback) throws AccessibilityException {
        // Changes the phone for the named account inside a ServerCommandGroup, with the usual
        // cancellation-aware handler.
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        ChangePhoneCommand command = new ChangePhoneCommand(getApplicationContext(), new ChangePhoneCommand.Params(mailboxContext, prefix,
                phoneNumberValue));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void changePhoneConfirm(AccessCallBackHolder cb, String accountName, String prefix, String phoneNumberValue, CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        ChangePhoneConfirmCmd command = new ChangePhoneConfirmCmd(getApplicationContext(), new DeleteAccountConfirmCommand.Params(mailboxContext,
                prefix, phoneNumberValue));
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void deleteAccountConfirm(AccessCallBackHolder cb, String accountName, String prefix, String phoneNumberValue,
                                     CmdCompleteListener callback) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextAndCheckAccess(accountName);
        // An anonymous subclass ignores the response and returns an EmptyResult, so the caller
        // gets no data from the response itself.
        DeleteAccountConfirmCommand command = new DeleteAccountConfirmCommand<DeleteAccountConfirmCommand.Params, EmptyResult>(getApplicationContext(),
                new DeleteAccountConfirmCommand.Params(mailboxContext, prefix, phoneNumberValue)) {
            @Override
            protected EmptyResult onPostExecuteRequest(NetworkCommand.Response requestResult) throws NetworkCommand.PostExecuteException {
                return new EmptyResult();
            }
        };
        ServerCommandGroup requestGroup = ServerCommandGroup.createRequest(getApplicationContext(), mailboxContext, command);
        submitRequest(requestGroup, new OnAuthCommandCompletedWithListener(cb, mailboxContext.getProfile(), this, callback));
    }

    @Override
    public void setThreadsEnable(String accountName, boolean isEnable, CmdCompleteListener callback) {
        // Targets the named account's context with no access checks.
        ThreadsSettingsCmd.Params params = new ThreadsSettingsCmd.Params(new BaseMailboxContext(getAccount(accountName)), isEnable);
        SetThreadsEnableCmd command = new SetThreadsEnableCmd(getApplicationContext(), params);
        submitRequest(command, callback);
    }

    @Override
    public void requestThreadsSettingSync(MailboxContext mailboxContext) {
        // Submitted without a listener, so the caller is not notified of the outcome.
        ThreadsSyncCmd command = new ThreadsSyncCmd(getApplicationContext(), mailboxContext);
        submitRequest(command);
    }

    @Override
    public void getSendMessagePersistParams(long id, CmdCompleteListener cb) {
        // Loads persisted send parameters by row id; the listener receives the raw command.
        SelectSendMessagePersistParamsById selectCmd = new SelectSendMessagePersistParamsById(getApplicationContext(), id);
        submitRequest(selectCmd, cb);
    }

    @Override
    public void deleteSendMessagePersistParams(long id) {
        // Deletes by id with no listener.
        DeleteSendMessageParamsCmd deleteCmd = new DeleteSendMessageParamsCmd(getApplicationContext(), id);
        submitRequest(deleteCmd);
    }

    @Override
    public ConfigurationContent getConfiguration() {
        // Same lookup with no listener: from the main thread a cache miss returns null and nobody
        // is told when loading ends.
        return getConfiguration(null);
    }

    @Override
    public ConfigurationContent getConfiguration(final ConfigurationAcquiredListener configurationAcquiredListener) {
        // Reads the single cached configuration stored under id 1L. On a miss the path depends on
        // the calling thread.
        ConfigurationContent fromCache = getOriginalCache().get(ConfigurationContent.class, 1L);
        if (fromCache == null) {
            GetConfigurationCmd cmd = new GetConfigurationCmd(configurationAcquiredListener, getApplicationContext());
            // cmd.execute() runs on the calling thread, so the main thread takes the asynchronous
            // path and gets null back right away; the listener, if any, later gets
            // onConfigurationLoaded or onConfigurationLoadingFailed.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                submitRequest(cmd, configurationAcquiredListener == null ? null : new CmdCompleteListener() {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        // instanceof is already false for null, so both a null result and a
                        // non-configuration result report failure.
                        if (command.getResult() != null && command.getResult() instanceof ConfigurationContent) {
                            configurationAcquiredListener.onConfigurationLoaded((ConfigurationContent) command.getResult());
                        } else {
                            configurationAcquiredListener.onConfigurationLoadingFailed();
                        }
                    }
                });
            } else {
                // The value returned to the caller comes from getResult, while execute's return
                // value only decides whether to read it.
                Object result = cmd.execute();
                if (result != null && result instanceof ConfigurationContent) {
                    fromCache = (ConfigurationContent) cmd.getResult();
                }
            }
        }
        return fromCache;
    }

    @Override
    public PinStorage getPinStorage() {
        return mAccountManagerPinStorage;
    }

    /**
     * @param configuration - value of received {@link ConfigurationContent} representation
     */
    @Override
    public void updateLocalPushPollingPeriod(ConfigurationContent configuration) {
        // Submitted without a listener, so the caller is not notified of the outcome.
        UpdatePushPollingCmd cmd = new UpdatePushPollingCmd(getApplicationContext(), configuration);
        submitRequest(cmd);
    }

    @Override
    public MailboxProfile getAccountFromDB(String login) {
        // Linear search over the blocking database load. login must not be null because equals is
        // called on it. Null is returned when no login matches or the load failed.
        List<MailboxProfile> accounts = getAccountsFromDB();
        for (MailboxProfile profile : accounts) {
            if (login.equals(profile.getLogin())) {
                return profile;
            }
        }
        return null;
    }

    @Override
    public List<MailboxProfile> getAccountsFromDB() {
        // Blocks the calling thread on the future until the load finishes. Interruption, an
        // execution failure or a failed response all yield an empty list.
        RequestArbitor requestArbitor = RequestArbitor.getInstance(getApplicationContext());
        LoadAccountsInMailCacheCmd cmd = new LoadAccountsInMailCacheCmd(getApplicationContext());

        try {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) requestArbitor.submit(cmd).get();
            if (!response.isFailed()) {
                return response.getList();
            }
        } catch (InterruptedException | ExecutionException ignored) {
        }

        return new ArrayList<>();
    }

    private MailboxContext getMailboxContextAndCheckAccess(String accountName) throws AccessibilityException {
        // Builds a fresh context for the named account and runs the data-manager, pin and
        // authorization checks; the active context is not changed. Most per-account methods here
        // start with this call.
        MailboxContext mailboxContext = new BaseMailboxContext(getAccount(accountName));
        new MailboxAccessChecker(getApplicationContext(), mailboxContext, this)
                .checkDataManagerAccess()
                .checkPinAccess()
                .checkAuthorizedAccess();
        return mailboxContext;
    }

    public void requestSyncOfflineData(String login) {
        String syncType;
        // The sync type follows the global threads-view setting and the current folder id is
        // added: with threads on and folder 0 the extras hold sync_type_threads and 0.
        if (BaseSettingsActivity.isThreadsViewEnabled(getApplicationContext())) {
            syncType = "sync_type_threads";
        } else {
            syncType = "sync_type_messages";
        }
        Bundle extras = new Bundle();
        extras.putString("sync_type_extra", syncType);
        extras.putLong("sync_folder_extra", getCurrentFolderId());
        requestSyncOffline(login, extras);
    }

    private void requestSyncOffline(String login, Bundle extras) {
        // Sets the manual and expedited extras and requests sync for the account on the
        // offline-sync authority.
        Account account = new Account(login, "aol.mail.login.app");
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(account, "aol.mail.login.app.offline", extras);
    }

    /**
     * Each manager getter returns the instance created at field initialization.
     */
    @Override
    public AdsManager getAdsManager() {
        return mAdsManager;
    }

    @Override
    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    @Override
    public MailManager getMailManager() {
        return mMailManager;
    }

    private void logoutFromSmartLock(MailboxContext mailboxContext) {
        // Builds a credential for the login with a null password. The client connects
        // asynchronously and the callback does the work once connected.
        Credential lastCredential = new Credential.Builder(mailboxContext.getProfile().getLogin())
                .setPassword(null)
                .build();
        SmartLockLogoutConnectionCallback smartLockCallback = new SmartLockLogoutConnectionCallback();
        GoogleApiClient smartLockClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(smartLockCallback)
                .addOnConnectionFailedListener(smartLockCallback)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // client and credential are set before connect, because onConnected reads both.
        smartLockCallback.client = smartLockClient;
        smartLockCallback.credential = lastCredential;
        smartLockClient.connect();
    }

    /**
     * Counts the API results and disconnects the client once both have arrived.
     */
    @LogConfig(logTag = "SmartLockLogoutConnectionCallback", logLevel = Level.D)
    private static class SmartLockLogoutConnectionCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            ResultCallback<Status> {

        private GoogleApiClient client;
        private Credential credential;
        /**
         * Matches the two calls issued in onConnected, save and disableAutoSignIn.
         */
        private int pendingResults = 2;

        @Override
        public void onConnected(Bundle bundle) {
            // Both calls share this object as result callback, so onResult runs once per call.
            Auth.CredentialsApi.save(client, credential).setResultCallback(this);
            Auth.CredentialsApi.disableAutoSignIn(client).setResultCallback(this);
        }

        /**
         * On suspension nothing is done, and the count is left unchanged.
         */
        @Override
        public void onConnectionSuspended(int i) {
        }

        /**
         * On a failed connection nothing is done and no results arrive, so the disconnect in
         * onResult is never reached.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        @Override
        public void onResult(Status status) {
            // Pre-decrement: the first result takes the count from 2 to 1 and the second from 1 to
            // 0, which disconnects the client.
            if (--pendingResults == 0) {
                client.disconnect();
            }
        }
    }

    /**
     * Returns the single controller created at field initialization.
     */
    @Override
    public UndoController getUndoController() {
        return mUndoController;
    }
}
