package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import ru.pelraro.ui.fragments.view.ContactBubble;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.ReferenceObjectCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMessageContentCommand;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResults;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.CallbackHolder;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cache.AccountsLoader;
import ru.pelraro.logic.cache.CountersLoader;
import ru.pelraro.logic.cache.FoldersLoader;
import ru.pelraro.logic.cache.HeaderLoader;
import ru.pelraro.logic.cache.ItemCountLoader;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.cache.PagedMailItemLoader;
import ru.pelraro.logic.cache.SearchPagedContentLoader;
import ru.pelraro.logic.cache.ThreadRepresentationLoader;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.logic.cmd.RefreshAllCommand;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CachedContentLoader;
import ru.pelraro.logic.content.CallbackProvider;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.HolderDataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.prefetch.MailPrefetcher;
import ru.pelraro.logic.prefetch.StateContainer;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandResultListener;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.mailbox.cmd.SimpleCommandExecutor;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The part of the data manager that every implementation shares: the application, the current
 * profile and folder, the observers of the stored content, the feature checks of the current
 * mailbox, and the loaders the screens observe. Found through the Locator.
 */
@LogConfig(logLevel = Level.D, logTag = "CommonDataManager")
public abstract class CommonDataManager implements DataManager {

    private static final Log LOG = Log.getLog(CommonDataManager.class);

    /**
     * Items a list loads at a time (the header request asks for as many).
     */
    private static final int PAGE_SIZE = 60;

    private final Application application;
    private final ObservableContent content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile MailboxContext currentProfile;
    private volatile long currentFolderId;
    private volatile long lastRefreshTime;
    private final Set<DataManager.UserCloudCallback> userCloudListeners = new CopyOnWriteArraySet<>();
    private final ObjectCache dataCache = ReferenceObjectCache.makeWeakCache();
    private final MailCache cache;
    private final Map<ResourceObserver, ContentObserver> resourceObservers = new HashMap<>();
    private final StateContainer prefetchState = new StateContainer();

    public CommonDataManager(Application application, String login) {
        this.application = application;
        this.content = new ObservableContent(application);
        this.cache = new MailCache(application, this);
        this.currentProfile = new BaseMailboxContext(new MailboxProfile(login));
        try {
            MailContentProvider.getAccountDao(application).setObjectCache(dataCache);
        } catch (SQLException e) {
            LOG.e("Profiles are not kept in memory", e);
        }
    }

    public static CommonDataManager from(Context context) {
        return Locator.from(context.getApplicationContext()).locate(CommonDataManager.class);
    }

    public static CommonDataManager getInstance(Context context) {
        return from(context);
    }

    /**
     * How long the check for the actual configuration may take: the configuration's timeout.
     */
    public static long getCheckConfigDelay(Context context) {
        return ConfigurationLocator.from(context).getConfiguration().getTimeoutMillis();
    }

    @Override
    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public ObservableContent getObservableContent() {
        return content;
    }

    @Override
    public MailboxContext getCurrentProfile() {
        return currentProfile;
    }

    @Override
    public MailboxContext getMailboxContext() {
        return currentProfile;
    }

    @Override
    public void setCurrentProfile(MailboxProfile profile) {
        LOG.d("current profile " + profile);
        currentProfile = new BaseMailboxContext(profile);
        if (profile != null) {
            onProfileActivated(profile);
        }
    }

    /**
     * Called after a profile has become the current one.
     */
    protected void onProfileActivated(MailboxProfile profile) {
    }

    @Override
    public String getCurrentLogin() {
        MailboxContext context = currentProfile;
        return context == null || context.getProfile() == null ? null : context.getProfile().getLogin();
    }

    @Override
    public List<MailboxProfile> getProfiles() {
        return getAllProfiles();
    }

    @Override
    public MailboxProfile findProfile(String login) {
        for (MailboxProfile profile : getAllProfiles()) {
            if (profile.getLogin().equals(login)) {
                return profile;
            }
        }
        return null;
    }

    @Override
    public MailboxProfile getProfileByLogin(String login) {
        return findProfile(login);
    }

    @Override
    public long getCurrentFolderId() {
        return currentFolderId;
    }

    @Override
    public void setSelectedFolderId(long folderId) {
        currentFolderId = folderId;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void post(Runnable action) {
        handler.post(action);
    }

    /**
     * Tells the observers of the stored content that the data under the URI changed.
     */
    public void notifyResourceChanged(Uri uri) {
        application.getContentResolver().notifyChange(uri, null);
    }

    public void notifyResourceChangedAsync(final Uri uri) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyResourceChanged(uri);
            }
        });
    }

    @Override
    @SafeVarargs
    public final <P> boolean isFeatureSupported(ContactsCommand<P> feature, P... params) {
        return currentProfile.isFeatureSupported(feature, params);
    }

    /**
     * Runs a task whose callback takes a name: it is handed the configured distributor that
     * matches this device's build, and nothing when none matches.
     */
    public void execute(CallbackProvider task) {
        Distributor distributor = Distributors.findMatching(ConfigurationLocator.from(application).getConfiguration().getDistributors());
        if (distributor != null) {
            ((DataManager.NameCallback) task.provide()).onValue(distributor.getName());
        }
    }

    @Override
    public PushFilterEditor getPushFilterEditor() {
        return new PushFilterEditor(application, this);
    }

    @Override
    public PagedMailItemLoader<MailMessage, Long> createMessageListUseCase(AccessCallBackHolder holder, Long id, boolean forceSync) {
        return new PagedMailItemLoader<>(content, access(holder), this, getMessageIdCache(), PAGE_SIZE, id, !forceSync);
    }

    @Override
    public PagedMailItemLoader<MailMessage, String> createMessageListInThreadUseCase(AccessCallBackHolder holder, String uid, boolean forceSync) {
        return new PagedMailItemLoader<>(content, access(holder), this, getMessageUidCache(), PAGE_SIZE, uid, !forceSync);
    }

    @Override
    public PagedMailItemLoader<MailMessage, MailboxSearch> createSearchMessagesUseCase(AccessCallBackHolder holder, MailboxSearch search,
                                                                                      boolean forceSync, boolean searchFirstTime) {
        return new SearchPagedContentLoader(this, content, access(holder), PAGE_SIZE, search, !forceSync);
    }

    @Override
    public PagedMailItemLoader<MailThreadRepresentation, Long> createThreadRepresentationListUseCase(AccessCallBackHolder holder, Long folderId,
                                                                                                     boolean forceSync) {
        return new PagedMailItemLoader<>(content, access(holder), this, getThreadIdCache(), PAGE_SIZE, folderId, !forceSync);
    }

    @Override
    public FoldersLoader createFoldersUseCase(AccessCallBackHolder holder, boolean showAll) {
        return new FoldersLoader(this, content, access(holder), showAll);
    }

    @Override
    public HeaderLoader loadHeaderDetails(AccessCallBackHolder holder, HeaderInfo headerInfo) {
        return new HeaderLoader(this, content, access(holder), headerInfo);
    }

    @Override
    public ThreadRepresentationLoader createThreadRepresentationUseCase(AccessCallBackHolder holder, long folderId, String threadId) {
        return new ThreadRepresentationLoader(this, content, access(holder), folderId, threadId);
    }

    @Override
    public AccountsLoader createAccountsUseCase(AccessCallBackHolder holder) {
        return new AccountsLoader(this, content, access(holder));
    }

    @Override
    public CountersLoader createCountersUseCase(AccessCallBackHolder holder) {
        return new CountersLoader(this, content, access(holder));
    }

    /**
     * The loaders run their reads through the holder of the screen that asked for them.
     */
    private HolderDataManager access(AccessCallBackHolder holder) {
        return new HolderDataManager(holder, this);
    }

    /**
     * The checks a request of the current mailbox runs before it starts.
     */
    public MailboxAccessChecker getAccessibilityChecker() {
        return new MailboxAccessChecker(application, currentProfile, this);
    }

    public CommandObservable<?> submit(MailCommand<?, ?> command) {
        return command.execute(Arbiter.from(application));
    }

    /**
     * The callback is told on the main thread once the command is done or cancelled.
     */
    public <R> CommandObservable<R> submit(final MailCommand<?, R> command, final CommandCallback callback) {
        CommandObservable<R> observable = command.execute(Arbiter.from(application));
        observable.observe(CommandExecutors.mainThread(), new CommandObserver<R>() {
            @Override
            public void onComplete() {
                callback.onCommandCompleted(command);
            }
        });
        return observable;
    }

    /**
     * Runs the batch: the listener is told each of its commands' results as soon as that command
     * has run, the callback once the batch is done.
     */
    public CommandObservable<?> executeBatch(CommandGroup batch, CommandCallback callback, CommandResultListener listener) {
        batch.setResultListener(listener);
        return submit(batch, callback);
    }

    /**
     * Runs a command on its own thread, outside the arbiter, so it may wait for the arbiter.
     */
    protected CommandContext getExecutionContext() {
        return new CommandContext() {
            @Override
            public CommandExecutor getExecutor() {
                return new SimpleCommandExecutor();
            }

            @Override
            public CommandExecutor getExecutor(String name) {
                return new SimpleCommandExecutor();
            }
        };
    }

    public void setLastRefreshTime(long time) {
        lastRefreshTime = time;
    }

    @SafeVarargs
    public final <P> boolean isFeatureSupportedForAccount(String login, ContactsCommand<P> feature, P... params) {
        return new BaseMailboxContext(getProfileByLogin(login)).isFeatureSupported(feature, params);
    }

    /**
     * Drops what the mailbox holds of its session (folder logins).
     */
    protected void clearMailbox(MailboxContext mailbox) {
        mailbox.clearFolderLogins();
    }

    /**
     * Drops the images the image loading holds in memory (main thread).
     */
    protected void stopImageLoader() {
        Glide.get(application).clearMemory();
    }

    protected void unregisterAll() {
        userCloudListeners.clear();
        synchronized (resourceObservers) {
            for (ContentObserver observer : resourceObservers.values()) {
                content.release(observer);
            }
            resourceObservers.clear();
        }
    }

    /**
     * The observer hears of changes of the stored data of its resource types, on the main thread.
     */
    public void addObserver(final ResourceObserver observer) {
        ContentObserver contentObserver = new ContentObserver() {
            @Override
            public String[] getContentTypes() {
                return observer.getResourceTypes().toArray(new String[0]);
            }

            @Override
            public void onContentChanged() {
                observer.onChanged();
            }
        };
        synchronized (resourceObservers) {
            resourceObservers.put(observer, contentObserver);
        }
        content.observe(contentObserver);
    }

    public void removeObserver(ResourceObserver observer) {
        ContentObserver contentObserver;
        synchronized (resourceObservers) {
            contentObserver = resourceObservers.remove(observer);
        }
        if (contentObserver != null) {
            content.release(contentObserver);
        }
    }

    /**
     * The mails of a folder of the current account changed.
     */
    public void notifyFolderChanged(long folderId) {
        notifyResourceChanged(MailMessage.getContentUri(getCurrentLogin()));
    }

    public void notifyFolderThreadsChanged(Long folderId) {
        notifyResourceChanged(MailThreadRepresentation.getContentUri(getCurrentLogin()));
    }

    public void notifyThreadMessagesChanged(String threadId) {
        notifyResourceChanged(MailMessage.getContentUri(getCurrentLogin()));
    }

    /**
     * After a folder load: a current folder that no longer exists gives way to the inbox.
     */
    protected void ensureFolderExists() {
        if (getFolderForProfile(null, currentFolderId, null) == null) {
            setSelectedFolderId(0L);
        }
    }

    protected void onThreadLoaded(String threadId) {
        LOG.d("thread loaded " + threadId);
        notifyResourceChanged(MailMessage.getContentUri(getCurrentLogin()));
    }

    /**
     * Whether the user's settings put archive in place of delete among a mail's actions; without
     * that setting stored, mails are deleted.
     */
    public boolean isArchiveInsteadOfDelete() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("archive_instead_of_delete", false);
    }

    /**
     * Loads the contents of these mails of the current account in the background, so they open at
     * once.
     */
    public void prefetchMessages(List<String> messageIds) {
        MailboxContext mailbox = getCurrentProfile();
        if (mailbox == null || mailbox.getProfile() == null) {
            return;
        }
        for (String messageId : messageIds) {
            submit(new LoadMessageContentCommand(application, mailbox,
                    new LoadMessageContentCommand.Params(messageId, mailbox.getProfile().getLogin()), RequestInitiator.BACKGROUND));
        }
    }

    /**
     * After a check for new mail has loaded the list of the folder on screen, prefetches the
     * bodies of its mails when the configuration lets it ({@link MailPrefetcher}).
     */
    public void prefetchOnCheckNew(Long containerId) {
        MailboxContext mailbox = getCurrentProfile();
        if (mailbox == null || mailbox.getProfile() == null || containerId != currentFolderId
                || !MailPrefetcher.isEnabled(application)) {
            return;
        }
        new MailPrefetcher(prefetchState, this, mailbox).onCheckNew();
    }

    @Nullable
    public static Date getPrivacyPolicyAcceptanceDate(Context context) {
        long time = PreferenceManager.getDefaultSharedPreferences(context).getLong("privacy_policy_acceptance_date", 0L);
        return time == 0L ? null : new Date(time);
    }

    @Override
    public void addUserCloudListener(DataManager.UserCloudCallback callback) {
        userCloudListeners.add(callback);
    }

    @Override
    public void removeUserCloudListener(DataManager.UserCloudCallback callback) {
        userCloudListeners.remove(callback);
    }

    protected void notifyUserCloudListeners(MailboxContext mailbox) {
        for (DataManager.UserCloudCallback listener : userCloudListeners) {
            listener.onCloudInfo(mailbox);
        }
    }

    /**
     * The folder the mailbox shows.
     */
    @Override
    public long getSelectedFolderId() {
        return currentFolderId;
    }

    @Override
    public void verifyAccess() throws AccessibilityException {
        getAccessibilityChecker().withPin().check();
    }

    /**
     * Whether the offline sync of the current account is running now.
     */
    @Override
    public boolean isSyncing() {
        String login = getCurrentLogin();
        return login != null && ContentResolver.isSyncActive(new Account(login, "aol.mail.login.app"), "aol.mail.login.app.offline");
    }

    /**
     * Ready once the mail database can be reached: its provider is created with the app's process.
     */
    @Override
    public boolean isReady() {
        try {
            MailContentProvider.getDataBaseHelper(application, MailContentProvider.AUTHORITY);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * True when every account supports the feature.
     */
    @Override
    @SafeVarargs
    public final <P> boolean isFeatureSupportedForAll(ContactsCommand<P> command, P... params) {
        for (MailboxProfile profile : getAllProfiles()) {
            if (!new BaseMailboxContext(profile).isFeatureSupported(command, params)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getUnreadCount(AccessCallBackHolder holder, long folderId) throws AccessibilityException {
        MailBoxFolder folder = getFolder(holder, folderId);
        return folder == null ? 0 : folder.getUnreadMessagesCount();
    }

    /**
     * Whether a pin code locks the app, for the account lists that show it.
     */
    @Override
    public boolean isPinCodeOn(String login) {
        return getPinManager().hasPin();
    }

    /**
     * The account's name as the account store keeps it: first and last name joined by a space,
     * empty when neither is set.
     */
    @Override
    public String getAccountName(String login) {
        Account account = new Account(login, "aol.mail.login.app");
        AccountDataStore store = Authenticator.from(application);
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"account_key_first_name", "account_key_last_name"}) {
            String part = store.getUserData(account, key);
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join(" ", parts);
    }

    /**
     * An account's unread count, for the account lists: the unread mails of all its stored
     * folders.
     */
    @Override
    public int getUnreadCount(String login) {
        int unread = 0;
        try {
            for (MailBoxFolder folder : MailContentProvider.getDao(application, MailBoxFolder.class)
                    .queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, login)) {
                unread += folder.getUnreadMessagesCount();
            }
        } catch (SQLException e) {
            LOG.e("Cannot count unread mails of " + login, e);
        }
        return unread;
    }

    /**
     * The unread mails of all accounts.
     */
    public int getTotalUnreadCount() {
        int total = 0;
        for (MailboxProfile profile : getAllProfiles()) {
            total += getUnreadCount(profile.getLogin());
        }
        return total;
    }

    public MailCache getCache() {
        return cache;
    }

    /**
     * The objects of the stored entities kept in memory, by entity class and id: the account DAO
     * fills it with the profiles it reads and writes.
     */
    public ObjectCache getDataCache() {
        return dataCache;
    }

    /**
     * The stored mail of the account with the id, or null.
     */
    @Override
    public MailMessage getMessage(String mailboxLogin, String messageId) {
        try {
            return MailContentProvider.getDao(application, MailMessage.class).queryBuilder().where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, mailboxLogin).and().eq(MailMessage.COL_NAME_ID, messageId).queryForFirst();
        } catch (SQLException e) {
            LOG.e("Cannot read mail " + messageId, e);
            return null;
        }
    }

    @Override
    public PagedContentLoader<Long, List<FolderEntity<?>>> loadMessageLists(AccessCallBackHolder holder, Long folderId, boolean forceSync) {
        HolderDataManager access = access(holder);
        return new PagedContentLoader<>(content, PAGE_SIZE, folderId, !forceSync,
                new CachedContentLoader<>(access, getContentCache(), this, new ItemCountLoader<>(access, getContentCache(), this)));
    }

    /**
     * The refresh of every account, one account after the other.
     */
    protected MailCommand<?, Object> createRefreshCommand() {
        MailCommandBase refresh = new AllAccountsRefresh();
        for (MailboxProfile profile : getAllProfiles()) {
            refresh.addCommand(new RefreshAllCommand(application, new BaseMailboxContext(profile)));
        }
        return refresh;
    }

    private static class AllAccountsRefresh extends MailCommandBase implements AllAccountsAware {
        @Override
        public boolean isAllAccounts() {
            return true;
        }
    }

    /**
     * A command that works on all accounts at once, not only the current one.
     */
    /**
     * Hands the stored content of the current account's mail to the holder's callback, on the main
     * thread; nothing is handed when the mail has no stored content.
     */
    public void requestMessageContent(String messageId, final CallbackHolder holder) {
        SelectMailContent.Params params = new SelectMailContent.Params(messageId, getCurrentLogin(),
                SelectMailContent.ContentType.FORMATTED_HTML);
        submit(new SelectMailContent(application, params), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (DatabaseResults.isSuccessful(command.getResult())) {
                    final MailMessageContent content = (MailMessageContent) ((DatabaseCommand.Result) command.getResult()).getItem();
                    if (content != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                holder.getCallback().onMessageContentLoaded(content);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Archive is offered for accounts of the mail service's own API; a mailbox reached over IMAP
     * has no archive folder.
     */
    public boolean isAccountTypeAllowed() {
        MailboxProfile profile = getCurrentProfile() == null ? null : getCurrentProfile().getProfile();
        return profile != null && profile.getTransportType() == MailboxProfile.TransportType.HTTP;
    }

    /**
     * Stores the content as the mail's stored content.
     */
    public void updateMessageContent(MailMessageContent content) {
        submit(new InsertMailContentCommand(application, new InsertMailContentCommand.Params(content)));
    }

    /**
     * Mutes or unmutes the notifications of mails from the address (bare, or a From line "Name
     * &lt;address&gt;"), for the current account; the bare address is kept.
     */
    public void changeAddressMuteState(String address, boolean mute, DataManager.ResultHandler<DataManager.CompletedCallback> callback) {
        String key = "muted_addresses_" + getCurrentLogin();
        Set<String> muted = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(application)
                .getStringSet(key, new HashSet<String>()));
        if (mute) {
            muted.add(bareAddress(address));
        } else {
            muted.remove(bareAddress(address));
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit().putStringSet(key, muted).apply();
        callback.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
            @Override
            public void onValue(DataManager.CompletedCallback listener) {
                listener.onCompleted();
            }
        });
    }

    /**
     * Whether the account has muted the notifications of mails from the sender (a From line).
     */
    public boolean isAddressMuted(String login, String from) {
        return PreferenceManager.getDefaultSharedPreferences(application)
                .getStringSet("muted_addresses_" + login, new HashSet<String>()).contains(bareAddress(from));
    }

    private static String bareAddress(String address) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address == null ? "" : address);
        return tokens.length > 0 ? tokens[0].getAddress() : address;
    }

    /**
     * The addresses of a header field ("Ann <ann@host>, bob@host") as bubbles for the current
     * account; a muted address is flagged trusted as well, which the mail view's menu reads to offer
     * Unmute instead of Mute.
     */
    public void loadAddresses(String addresses, DataManager.ResultHandler<DataManager.ViewListCallback> callback) {
        String login = getCurrentLogin();
        Set<String> muted = PreferenceManager.getDefaultSharedPreferences(application)
                .getStringSet("muted_addresses_" + login, new HashSet<String>());
        final List<ContactBubble> bubbles = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addresses == null ? "" : addresses)) {
            String email = token.getAddress();
            bubbles.add(new ContactBubble(email, token.getName(), login, muted.contains(email), muted.contains(email)));
        }
        callback.handle(new DataManager.ValueCallback2<DataManager.ViewListCallback>() {
            @Override
            public void onValue(DataManager.ViewListCallback listener) {
                listener.onItems(bubbles);
            }
        });
    }

    /**
     * Saves the image at the URL (a web or file address) into the file. The callback is told
     * onDownloaded with the file, or onFinished when it could not be saved.
     */
    public void downloadImage(String imageUrl, File target, final DataManager.ResultHandler<DataManager.FileDownloadCallback> callback) {
        submit(new DownloadImageCommand(imageUrl, target), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                final File file = (File) command.getResult();
                callback.handle(new DataManager.ValueCallback2<DataManager.FileDownloadCallback>() {
                    @Override
                    public void onValue(DataManager.FileDownloadCallback listener) {
                        if (file != null) {
                            listener.onDownloaded(file);
                        } else {
                            listener.onFinished();
                        }
                    }
                });
            }
        });
    }

    private static class DownloadImageCommand extends MailCommand<String, File> {

        private final File target;

        DownloadImageCommand(String imageUrl, File target) {
            super(imageUrl);
            this.target = target;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("NETWORK");
        }

        @Override
        protected File onExecute(CommandContext context) {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                LOG.w("Cannot create " + parent);
                return null;
            }
            try (InputStream in = new URL(getParams()).openStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return target;
            } catch (IOException e) {
                LOG.w("Image not saved: " + getParams(), e);
                return null;
            }
        }
    }

    public interface AllAccountsAware {
        boolean isAllAccounts();
    }

    /**
     * Whether the current account has settings kept on the server (its sync can be set).
     */
    public boolean isSettingsAvailable() {
        MailboxContext profile = getCurrentProfile();
        return profile != null && profile.isFeatureSupported(ContactsCommand.ACCOUNT_SYNC);
    }
}
