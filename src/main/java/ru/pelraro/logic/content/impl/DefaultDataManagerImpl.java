/*
 * Turns the UI's data requests into commands. Many methods first run an access check that may
 * throw AccessibilityException, then build one or more commands, hand them to the inherited submit
 * queue, and translate the finished command's status into a listener call delivered through a
 * ResultHandler and ValueCallback2. Shared state is small: three synthetic folders, profile and
 * refresh listener sets, the pin store, and loaders that double as cache views. Logout and
 * re-login go through runSyncTask, which waits for the request arbiter, runs a SyncTask's
 * onPrepare on the main thread, then runs its onFailed on the SYNC executor to delete local data
 * and shrink the database.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ArbiterWaitCommand;
import ru.pelraro.arbiter.ResultObserver;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.CheckLoadActualConfigurationCommand;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cache.FilterCache;
import ru.pelraro.data.cache.FolderCache;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.account_manager.RemoveAccountCommand;
import ru.pelraro.data.cmd.database.AdsCommandWrapper;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.ClearDataCacheCommand;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.ClearProfileDataCommand;
import ru.pelraro.data.cmd.database.ClearUserProfileDataCommand;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandWrapper;
import ru.pelraro.data.cmd.database.DatabaseResults;
import ru.pelraro.data.cmd.database.DeleteProfileCommand;
import ru.pelraro.data.cmd.database.GetAdsParametersCommand;
import ru.pelraro.data.cmd.database.GetFilterCommand;
import ru.pelraro.data.cmd.database.GetFiltersCommand;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.InsertAttachMoneyCmd;
import ru.pelraro.data.cmd.database.InsertPongUrlCommand;
import ru.pelraro.data.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.LoadFolderOrdered;
import ru.pelraro.data.cmd.database.LoadThread;
import ru.pelraro.data.cmd.database.ResultObservable;
import ru.pelraro.data.cmd.database.SaveRecentSearchCmd;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.cmd.database.UpdateFolderCommand;
import ru.pelraro.data.cmd.database.folders.mark.MarkFoldersParams;
import ru.pelraro.data.cmd.database.folders.move.MoveFoldersParams;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkGroupPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterItemDbCommand;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.cmd.fs.DeleteDirectoryCommand;
import ru.pelraro.data.cmd.fs.DeleteFilesCommand;
import ru.pelraro.data.cmd.fs.LoadAssetScriptsCommand;
import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.data.cmd.pin.CheckPinCommand;
import ru.pelraro.data.cmd.pin.SavePinCommand;
import ru.pelraro.data.cmd.server.AccountServerError;
import ru.pelraro.data.cmd.server.AdvertisingResult;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.data.cmd.server.AvatarCacheUpdateCommand;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.ChangePhoneCommand;
import ru.pelraro.data.cmd.server.CreateFolder;
import ru.pelraro.data.cmd.server.DeleteAccountCheckCommand;
import ru.pelraro.data.cmd.server.DeleteAccountCommand;
import ru.pelraro.data.cmd.server.DeleteAccountConfirmCommand;
import ru.pelraro.data.cmd.server.DeleteAccountRequestCommand;
import ru.pelraro.data.cmd.server.DeleteAccountVerifyCommand;
import ru.pelraro.data.cmd.server.DeleteFilter;
import ru.pelraro.data.cmd.server.DeleteFolder;
import ru.pelraro.data.cmd.server.DownloadAttachmentsCommand;
import ru.pelraro.data.cmd.server.GetCloudInfoCommand;
import ru.pelraro.data.cmd.server.GetUserInfoCommand;
import ru.pelraro.data.cmd.server.LogoutCommand;
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.cmd.server.SaveAttachmentsToCloudCommand;
import ru.pelraro.data.cmd.server.SearchEmailsCommand;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.cmd.server.SmartRepliesRequest;
import ru.pelraro.data.cmd.server.TerminateSessionsCommand;
import ru.pelraro.data.cmd.server.TokenSendResult;
import ru.pelraro.data.cmd.server.TokensSendCommand;
import ru.pelraro.data.cmd.server.UpdateFolder;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.data.cmd.server.UserProfileRequestCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.addressbook.AddressbookStateCommand;
import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.logic.appwall.AppwallSection;
import ru.pelraro.logic.appwall.LoadMyTargetAdsCommand;
import ru.pelraro.logic.cmd.AttachMoneySyncCommand;
import ru.pelraro.logic.cmd.ApplyConfigurationCommand;
import ru.pelraro.logic.cmd.ApplyFilterCommand;
import ru.pelraro.logic.cmd.BlockingCommand;
import ru.pelraro.logic.cmd.CacheController;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.ChangeAvatarFlow;
import ru.pelraro.logic.cmd.CompleteSyncCommand;
import ru.pelraro.logic.cmd.CopyFileFlow;
import ru.pelraro.logic.cmd.CountMessagesForRemoveCommand;
import ru.pelraro.logic.cmd.CreateDebugArchiveCommand;
import ru.pelraro.logic.cmd.CreateFilterCommand;
import ru.pelraro.logic.cmd.FolderAccessCommand;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.LoadAdsContentCommand;
import ru.pelraro.logic.cmd.LoadAttachLinksCommand;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LoadMessageContentCommand;
import ru.pelraro.logic.cmd.LoadRecentSearchCommand;
import ru.pelraro.logic.cmd.LoadThumbnailsCommand;
import ru.pelraro.logic.cmd.LoadValueCommand;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MarkSendersCommand;
import ru.pelraro.logic.cmd.MoveMessageCommand;
import ru.pelraro.logic.cmd.RefreshAllCommand;
import ru.pelraro.logic.cmd.RefreshFiltersCommand;
import ru.pelraro.logic.cmd.RemoveFolderMailItems;
import ru.pelraro.logic.cmd.SaveImageCommand;
import ru.pelraro.logic.cmd.SearchByFilterCommand;
import ru.pelraro.logic.cmd.SendBannerStatisticCommand;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.cmd.ShrinkDatabaseCommand;
import ru.pelraro.logic.cmd.StoreCredentialsCommand;
import ru.pelraro.logic.cmd.UserEditFlowCommand;
import ru.pelraro.logic.cmd.attachments.CopyAttachmentCommand;
import ru.pelraro.logic.cmd.metathreads.MetaThreadOptionCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectOutdatedSendingMessagesForNotification;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AuthCommandCallback;
import ru.pelraro.logic.content.CancelNotificationParams;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.CloudInfoMapper;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.DefaultConfigFactory;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.FolderRequest;
import ru.pelraro.logic.content.MailActions;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.NotificationCanceller;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.RequestErrors;
import ru.pelraro.logic.content.ThreadActions;
import ru.pelraro.logic.content.ThreadRepository;
import ru.pelraro.logic.content.ThumbnailIds;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.sync.DropCategoryParams;
import ru.pelraro.logic.content.sync.MetaThreadParams;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.logic.content.sync.TransactionCategoryParams;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperCallbacks;
import ru.pelraro.logic.helpers.HelperManager;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.logic.helpers.HelperUpdate;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.logic.sendmessage.NotificationType;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.logic.sync.SyncCommandFactory;
import ru.pelraro.logic.sync.SyncScheduler;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.LoadFileThumbnailsCommand;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.ErrorMessageResolver;
import ru.pelraro.util.AppShortcutsManager;
import ru.pelraro.util.StorageDirs;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationChannelsCompat;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.push.SettingsUtil;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobRunner;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.WidgetCounter;

/**
 * Per-account requests get their MailboxContext either from getCurrentProfile or from a fresh
 * BaseMailboxContext built for a given login, and the fresh ones do not change the current
 * profile. Submission, caches, profile lists and the accessibility checker are not defined here,
 * so they come from CommonDataManager or its ancestors.
 */
@LogConfig(logLevel = Level.D, logTag = "DefaultDataManagerImpl")
public class DefaultDataManagerImpl extends CommonDataManager {

    private static final Log log = Log.getLog(DefaultDataManagerImpl.class);
    /**
     * Synthetic folders keyed by the ids -2, -3 and -4 and labelled from string resources.
     * getFolderForProfile answers these ids from this map before it consults the folder cache.
     * LinkedHashMap keeps insertion order, so getFolders appends them in the order
     * initDefaultFolders puts them.
     */
    private final Map<Long, MailBoxFolder> folders = new LinkedHashMap<>();
    /**
     * Plain HashSets, so registering the same listener twice keeps one entry and notification
     * order is unspecified. The notify methods iterate these sets directly, so a listener that
     * adds or removes listeners from inside its callback makes the iteration throw
     * ConcurrentModificationException.
     */
    private final Set<DataManager.ProfileChangeCallback> profileListeners = new HashSet<>();
    private final Set<DataManager.RefreshCallback> sessionListeners = new HashSet<>();
    /**
     * Field initializers run after the CommonDataManager constructor returns, so getApplication()
     * is already usable here. The helpers that receive this get a partly built object, because the
     * constructor body has not yet assigned pinManager and the other final fields below.
     */
    private final CacheController cacheController = new CacheController(getApplication());
    private final MailActions mailActions = new MailOperationsManager(this);
    private final ThreadActions threadActions = new ThreadActionsFactory(this);
    private final AdsManager adsManager = new AdsManagerImpl(this);
    private final MessagesLoader messageProvider = new MessagesLoader(this);
    private final ThreadsLoader threadProvider = new ThreadsLoader(this);
    private final ThreadMessagesLoader threadMessagesLoader = new ThreadMessagesLoader(this);
    private final MailThreadsLoader mailThreadsLoader = new MailThreadsLoader(this);
    private final SearchLoader searchProvider = new SearchLoader(this);
    /**
     * Assigned in the constructor rather than inline. emptyFolderChecker decides, through
     * checkAndCount, when getFolderList asks the server for folders.
     */
    private final AccountManagerPinStorage pinManager;
    private final FolderSyncThrottle emptyFolderChecker;
    private final ThreadRepository metaThreadsManager;
    private final ConfigurationProvider serviceProvider;
    private final CloudInfoProvider cloudInfoProvider;

    /**
     * initDefaultFolders can run first because the folders map already exists from its
     * initializer. MetaThreadsManager is handed this before serviceProvider and cloudInfoProvider
     * are set, so it must not read them while it is being constructed.
     */
    public DefaultDataManagerImpl(Application application, String login) {
        super(application, login);
        initDefaultFolders();
        pinManager = new AccountManagerPinStorage(application);
        emptyFolderChecker = new FolderSyncThrottle();
        metaThreadsManager = new MetaThreadsManager(this);
        serviceProvider = new DefaultConfigFactory(application);
        cloudInfoProvider = new CloudInfoProvider(application.getApplicationContext());
    }

    /**
     * Labels are read from the app's string resources once, at construction, so a later locale
     * change does not relabel these folders.
     */
    private void initDefaultFolders() {
        folders.put(-2L, new MailBoxFolder(getApplication().getString(aol.mail.login.app.R.string.mailbox_all_unread), -2L));
        folders.put(-3L, new MailBoxFolder(getApplication().getString(aol.mail.login.app.R.string.mailbox_all_flagged), -3L));
        folders.put(-4L, new MailBoxFolder(getApplication().getString(aol.mail.login.app.R.string.mailbox_all_with_attachments), -4L));
    }

    /**
     * Each of the five cache getters returns a loader created once in a field initializer, so all
     * callers share one instance per key type: message id, thread id, message uid, folder id and
     * search.
     */
    @Override
    public CrudDataSource<MailMessage, Long> getMessageIdCache() {
        return messageProvider;
    }

    @Override
    public CrudDataSource<MailThreadRepresentation, Long> getThreadIdCache() {
        return threadProvider;
    }

    @Override
    public CrudDataSource<MailMessage, String> getMessageUidCache() {
        return threadMessagesLoader;
    }

    @Override
    public CrudDataSource<FolderEntity<?>, Long> getContentCache() {
        return mailThreadsLoader;
    }

    @Override
    public CrudDataSource<MailMessage, MailboxSearch> getSearchCache() {
        return searchProvider;
    }

    /**
     * Loads content for a message in the current folder. The folder access check inside
     * loadMessageFromFolder may throw before anything is submitted. The callback treats an OK
     * status carrying null data the same as a failure: both reach onEmpty, and only OK with
     * content reaches onLoaded.
     */
    @Override
    public void loadMessageContent(AccessCallBackHolder accessCallback, String messageId,
            DataManager.ResultHandler<DataManager.MessageCallback> handler, RequestInitiator requestInitiator,
            SelectMailContent.ContentType... contentTypes) throws AccessibilityException {
        LoadMessageContentCommand.Params sourceCommandParam = new LoadMessageContentCommand.Params(messageId,
                getCurrentProfile().getProfile().getLogin(), contentTypes);
        CommandCallback commandCallback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                LoadMessageContentCommand command = (LoadMessageContentCommand) q;
                if (command.isOK() && ((CommandStatus.OK) command.getResult()).getData() != null) {
                    MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) command.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.MessageCallback>() {
                        @Override
                        public void onValue(DataManager.MessageCallback listener) {
                            listener.onLoaded(content);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.MessageCallback>() {
                        @Override
                        public void onValue(DataManager.MessageCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        };
        loadMessageFromFolder(accessCallback, getCurrentFolderId(), sourceCommandParam, commandCallback, requestInitiator);
    }

    /**
     * Unlike loadMessageContent, it uses the folder recorded in the header and splits failures: a
     * NO_MSG status calls onNoMessage, and every other non-OK status calls onError.
     */
    @Override
    public void loadMessage(AccessCallBackHolder accessCallback, HeaderInfo headerInfo,
            DataManager.ResultHandler<DataManager.HeaderContentListener> handler, RequestInitiator requestInitiator,
            SelectMailContent.ContentType... contentTypes) throws AccessibilityException {
        CommandCallback commandCallback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (((LoadMessageContentCommand) q).isOK()) {
                    MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) q.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.HeaderContentListener>() {
                        @Override
                        public void onValue(DataManager.HeaderContentListener listener) {
                            listener.onLoaded(content);
                        }
                    });
                } else if (q.getResult() instanceof MailCommandStatus.NO_MSG) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.HeaderContentListener>() {
                        @Override
                        public void onValue(DataManager.HeaderContentListener listener) {
                            listener.onNoMessage();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.HeaderContentListener>() {
                        @Override
                        public void onValue(DataManager.HeaderContentListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        };
        LoadMessageContentCommand.Params sourceCommandParam = createParams(headerInfo, contentTypes);
        loadMessageFromFolder(accessCallback, headerInfo.getFolderId(), sourceCommandParam, commandCallback, requestInitiator);
    }

    /**
     * Fans out three commands: a database select for the banner above the body, another for the
     * banner below it, and the message load itself. MessageContentReadyNotifier collects the three
     * results in whatever order they finish and reports once. The access check runs before any
     * submit, so a thrown AccessibilityException leaves nothing queued.
     */
    @Override
    public void loadMessageBanners(AccessCallBackHolder accessCallback, HeaderInfo headerInfo,
            RequestInitiator requestInitiator, DataManager.ResultHandler<DataManager.MessageBannersCallback> handler,
            SelectMailContent.ContentType... contentTypes) throws AccessibilityException {
        LoadMessageContentCommand.Params sourceCommandParam = createParams(headerInfo, contentTypes);
        checkFolderAccess(accessCallback, headerInfo.getFolderId());
        MailboxContext mailboxContext = getCurrentProfile();
        MessageContentReadyNotifier notifier = new MessageContentReadyNotifier(handler);
        CheckedAuthCallback callback = createCallback(accessCallback, new MessageContentCallback(notifier), mailboxContext);
        Application application = getApplication();
        LoadMessageContentCommand messageCommand = new LoadMessageContentCommand(application, mailboxContext,
                sourceCommandParam, requestInitiator);
        // MSG_BODY feeds the top banner slot and MESSAGEBELOW the bottom one. Both requests carry
        // the sender and the header's category.
        BannersAdvertisingContentInfo topInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MSG_BODY), headerInfo);
        BannersAdvertisingContentInfo bottomInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MESSAGEBELOW), headerInfo);
        // The banner selects use plain callbacks, so a failed select still counts as received;
        // extractBanners then supplies a null BannersContent.
        submit(topInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                BannersContent content = DefaultDataManagerImpl.this.extractBanners((SelectBannersContent) command);
                notifier.onTopBannerReceived(content);
            }
        });
        submit(bottomInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                BannersContent content = DefaultDataManagerImpl.this.extractBanners((SelectBannersContent) command);
                notifier.onBottomBannerReceived(content);
            }
        });
        // Submitted last. Its callback goes through CheckedAuthCallback and then
        // MessageContentCallback, and both skip cancelled commands.
        submit(messageCommand, callback);
    }

    @NonNull
    private LoadMessageContentCommand.Params createParams(HeaderInfo headerInfo, SelectMailContent.ContentType[] contentTypes) {
        return new LoadMessageContentCommand.Params(headerInfo.getMailMessageId(),
                getCurrentProfile().getProfile().getLogin(), contentTypes);
    }

    /**
     * The From value is used twice, once as the participants and once as the sender.
     */
    private BannersAdvertisingContentInfo createBannersInfo(AdLocation adLocation, HeaderInfo headerInfo) {
        return new BannersAdvertisingContentInfo(adLocation).withParticipants(headerInfo.getFrom())
                .withCategories(extractCategories(headerInfo)).withSender(headerInfo.getFrom());
    }

    /**
     * Returns null instead of throwing when the select failed, and the notifier passes that on as
     * a missing banner.
     */
    private BannersContent extractBanners(SelectBannersContent command) {
        DatabaseCommand.Result<BannersContent, Integer> result = (DatabaseCommand.Result) command.getResult();
        return DatabaseResults.isSuccessful(result) ? result.getItem() : null;
    }

    /**
     * Returns null, not an empty list, when the header has no category.
     */
    private Collection<MailItemTransactionCategory> extractCategories(HeaderInfo headerInfo) {
        MailItemTransactionCategory category = headerInfo.getMailCategory();
        return category != null ? Collections.singletonList(category) : null;
    }

    /**
     * The returned CheckedAuthCallback forwards to commandCallback only when the command was not
     * cancelled.
     */
    @NonNull
    private CheckedAuthCallback createCallback(AccessCallBackHolder accessCallback, CommandCallback commandCallback,
            MailboxContext mailbox) {
        return new CheckedAuthCallback(accessCallback, mailbox.getProfile(), this, commandCallback);
    }

    /**
     * Needs auth and pin. getFolder may queue a folder reload when the id is unknown, and
     * checkFolder then receives whatever getFolder returned, null included.
     */
    private void checkFolderAccess(AccessCallBackHolder accessCallback, long folderId) throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check().checkFolder(getFolder(accessCallback, folderId));
    }

    /**
     * Shared tail of loadMessageContent and loadMessage: check, then submit with the current
     * profile's context. The command is built only after the check passes.
     */
    private void loadMessageFromFolder(AccessCallBackHolder accessCallback, long folderId,
            LoadMessageContentCommand.Params sourceCommandParam, CommandCallback commandCallback,
            RequestInitiator requestInitiator) throws AccessibilityException {
        checkFolderAccess(accessCallback, folderId);
        MailboxContext mailboxContext = getCurrentProfile();
        CheckedAuthCallback callback = createCallback(accessCallback, commandCallback, mailboxContext);
        submit(new LoadMessageContentCommand(getApplication(), mailboxContext, sourceCommandParam, requestInitiator),
                callback);
    }

    /**
     * Builds a context for login, which checks auth and pin, then moves a message from
     * sourceFolderId to folderId. AuthCallbackWithListener forwards cancelled commands too, so the
     * handler hears onCompleted in every case.
     */
    @Override
    public void setMessageFolder(AccessCallBackHolder accessCallback, String login, String folderId,
            String sourceFolderId, DataManager.ResultHandler<DataManager.CompletedCallback> handler)
            throws AccessibilityException {
        MailboxContext mailbox = getMailboxContextFor(login);
        submit(new MoveMessageCommand(getApplication(), mailbox, folderId, sourceFolderId),
                new AuthCallbackWithListener(accessCallback, mailbox.getProfile(), this, new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand q) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                            @Override
                            public void onValue(DataManager.CompletedCallback listener) {
                                listener.onCompleted();
                            }
                        });
                        // The message content URI for this login is announced only when the move
                        // was not cancelled.
                        if (!q.isCancelled()) {
                            DefaultDataManagerImpl.this.notifyResourceChanged(MailMessage.getContentUri(login));
                        }
                    }
                }));
    }

    @Override
    public ThreadRepository getStorage() {
        return metaThreadsManager;
    }

    @Override
    public ConfigurationProvider getConfig() {
        return serviceProvider;
    }

    /**
     * An OK status hands the command's suggestions and searches to onLoaded, and any other status
     * calls onEmpty. CheckedAuthCallback drops cancelled commands before either happens.
     */
    @Override
    public void loadSearchHistory(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.SearchResultCallback> handler) throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (command.getResult() instanceof CommandStatus.OK) {
                    LoadRecentSearchCommand recentSearchCommand = (LoadRecentSearchCommand) command;
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchResultCallback>() {
                        @Override
                        public void onValue(DataManager.SearchResultCallback listener) {
                            listener.onLoaded(recentSearchCommand.getSuggestions(), recentSearchCommand.getSearches());
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchResultCallback>() {
                        @Override
                        public void onValue(DataManager.SearchResultCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        };
        MailboxContext mailboxContext = getCurrentProfile();
        submit(new LoadRecentSearchCommand(getApplication(), mailboxContext),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * loadContacts and loadContactList differ only in the filter flag passed to
     * GetContactsCmd.Params: false here, true in loadContactList.
     */
    @Override
    public void loadContacts(AccessCallBackHolder accessCallback, DataManager.ResultHandler<DataManager.ContactsCallback> handler)
            throws AccessibilityException {
        loadContactsWithFlag(accessCallback, handler, false);
    }

    @Override
    public void loadContactList(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.ContactsCallback> handler) throws AccessibilityException {
        loadContactsWithFlag(accessCallback, handler, true);
    }

    /**
     * The command's result is read as a raw List. Null calls onEmpty, while an empty list still
     * goes to onLoaded.
     */
    private void loadContactsWithFlag(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.ContactsCallback> handler, boolean filter) throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                List result = (List) q.getResult();
                if (result != null) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ContactsCallback>() {
                        @Override
                        public void onValue(DataManager.ContactsCallback listener) {
                            listener.onLoaded(result);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ContactsCallback>() {
                        @Override
                        public void onValue(DataManager.ContactsCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        };
        MailboxContext mailboxContext = getCurrentProfile();
        // GetContactsCmd gets only the application context; the current profile is used just to
        // build the auth callback.
        submit(new GetContactsCmd(getApplication(), new GetContactsCmd.Params(0, false, filter)),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Fire-and-forget: no callback is attached, so the caller learns nothing about the outcome of
     * the save.
     */
    @Override
    public void saveRecentSearch(RecentMailboxSearch recentMailboxSearch) {
        submit(new SaveRecentSearchCmd(getApplication(), recentMailboxSearch));
    }

    /**
     * Returns real folders from the cache followed by the synthetic ones. The cached list is
     * copied first so the additions do not touch the cache.
     */
    @Override
    public List<MailBoxFolder> getFolders(AccessCallBackHolder accessCallback) throws AccessibilityException {
        List folderList = new ArrayList<>(getFolderList(accessCallback));
        // When the profile lacks ATTACHMENTS_FOLDER, the -4 entry is skipped, so the result ends
        // with the -2 and -3 folders only.
        if (getCurrentProfile().isFeatureSupported(MailFeature.ATTACHMENTS_FOLDER)) {
            folderList.addAll(folders.values());
        } else {
            for (Long folderId : folders.keySet()) {
                if (folderId.longValue() != -4L) {
                    folderList.add(folders.get(folderId));
                }
            }
        }
        return folderList;
    }

    /**
     * Same cache read and possible reload as getFolders, without the synthetic folders.
     */
    @Override
    public List<MailBoxFolder> loadFolders(AccessCallBackHolder accessCallback) throws AccessibilityException {
        return getFolderList(accessCallback);
    }

    /**
     * Requires auth but not a pin. The cached list is returned at once, even when it is empty. If
     * the throttle's checkAndCount returns true, a server load is queued, and
     * FoldersLoadedCallback runs when it finishes.
     */
    private List<MailBoxFolder> getFolderList(AccessCallBackHolder accessCallback) throws AccessibilityException {
        getAccessibilityChecker().withAuth().check();
        List<MailBoxFolder> folderList = getCache().getFolderCache().getAll();
        if (emptyFolderChecker.checkAndCount(folderList)) {
            MailboxContext mailboxContext = getCurrentProfile();
            requestFolders(accessCallback, mailboxContext, mailboxContext.getProfile());
        }
        return folderList;
    }

    /**
     * Protected and overridable. FoldersLoadedCallback runs ensureFolderExists once the load
     * finishes.
     */
    protected void requestFolders(AccessCallBackHolder accessCallback, MailboxContext mailboxContext, MailboxProfile from) {
        submit(new LoadFoldersCommand(getApplication(), mailboxContext),
                new FoldersLoadedCallback(accessCallback, from, this));
    }

    /**
     * Each profile activation reloads folders. No UI caller is involved here, so the access
     * callback holder is built with two nulls.
     */
    @Override
    protected void onProfileActivated(MailboxProfile from) {
        super.onProfileActivated(from);
        requestFolders(new AccessCallBackHolder(null, null), getCurrentProfile(), from);
    }

    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder accessCallback, long folderId) {
        return getFolderForProfile(accessCallback, folderId, getCurrentProfile().getProfile());
    }

    /**
     * Lookup order: synthetic folders first; then the cache without a login when mailboxProfile is
     * null; then the cache for that profile's login. A miss in the last case queues requestFolders
     * with the current context and returns null, so callers must handle null and look again once
     * folders arrive.
     */
    @Override
    public MailBoxFolder getFolderForProfile(AccessCallBackHolder accessCallback, long folderId, MailboxProfile mailboxProfile) {
        if (folders.containsKey(folderId)) {
            return folders.get(folderId);
        }
        FolderCache folderCache = getCache().getFolderCache();
        if (mailboxProfile == null) {
            return (MailBoxFolder) folderCache.getFolder(folderId);
        }
        MailBoxFolder folder = (MailBoxFolder) folderCache.get(Long.valueOf(folderId), mailboxProfile.getLogin());
        if (folder == null) {
            requestFolders(accessCallback, getCurrentProfile(), mailboxProfile);
        }
        return folder;
    }

    /**
     * The shared FilterCache keeps the login set here after the call, so a later getAll on it
     * without setLogin still reads this account's filters.
     */
    @Override
    public List<Filter> getFilters(String login) {
        FilterCache cache = getCache().getFilterCache();
        cache.setLogin(login);
        return cache.getAll();
    }

    /**
     * Through the base CheckedAuthCallback, the handler hears onCompleted unless the refresh was
     * cancelled. The mailbox context check may throw before anything is submitted.
     */
    @Override
    public void refreshFilters(AccessCallBackHolder accessCallback, String login,
            DataManager.ResultHandler<DataManager.CompletedCallback> handler) throws AccessibilityException {
        MailboxContext mailbox = getMailboxContextFor(login);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                    @Override
                    public void onValue(DataManager.CompletedCallback listener) {
                        listener.onCompleted();
                    }
                });
            }
        };
        submit(new RefreshFiltersCommand(getApplication(), mailbox),
                new CheckedAuthCallback(accessCallback, mailbox.getProfile(), this, callback) {
                    @Override
                    public void onCommandCompleted(MailCommand q) {
                        super.onCommandCompleted(q);
                        // The filter URI is announced only for a refresh that was not cancelled,
                        // after the handler has been told.
                        if (!q.isCancelled()) {
                            DefaultDataManagerImpl.this.notifyResourceChanged(
                                    Filter.getContentUri(mailbox.getProfile().getLogin()));
                        }
                    }
                });
    }

    /**
     * Deletes the filters with the given uids, then re-reads filters in the same group. On the
     * text callback, success calls onEmpty and failure calls onLoaded with the resolved error
     * message.
     */
    @Override
    public void deleteFilters(AccessCallBackHolder accessCallback, DataManager.ResultHandler<DataManager.TextCallback> handler,
            String login, String... uids) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        CommandCallback callbackWrapper = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.TextCallback>() {
                        @Override
                        public void onValue(DataManager.TextCallback listener) {
                            listener.onEmpty();
                        }
                    });
                } else {
                    String error = new ErrorMessageResolver().getMessage(q);
                    handler.handle(new DataManager.ValueCallback2<DataManager.TextCallback>() {
                        @Override
                        public void onValue(DataManager.TextCallback listener) {
                            listener.onLoaded(error);
                        }
                    });
                }
            }
        };
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext, DeleteFilter.class);
        decorator.addCommand(new DeleteFilter(getApplication(), new DeleteFilter.Params(mailboxContext, uids)));
        decorator.addCommand(new RefreshFiltersCommand(getApplication(), mailboxContext));
        submit(decorator, new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callbackWrapper));
    }

    /**
     * Two paths, chosen by configuration. With folder sync actions off, the folder is checked
     * (auth only), made the current context's active folder, and emptied through
     * RemoveFolderMailItems. With them on, a CHANGE_MAIL_FOLDER_MOVE sync action is queued for the
     * folder with the target id -1, without an access check and with a plain callback, so a
     * cancelled command still reaches the handler.
     */
    @Override
    public void clearFolder(AccessCallBackHolder accessCallback, long folderId,
            DataManager.ResultHandler<DataManager.ClearFolderListener> handler) throws AccessibilityException {
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (command.getResult() instanceof CommandStatus.OK) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ClearFolderListener>() {
                        @Override
                        public void onValue(DataManager.ClearFolderListener listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ClearFolderListener>() {
                        @Override
                        public void onValue(DataManager.ClearFolderListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        };
        if (!ConfigurationRepository.from(getApplication()).getConfiguration().isFolderSyncActionsEnabled()) {
            getAccessibilityChecker().withAuth().check().checkFolder(getFolder(accessCallback, folderId));
            // The current profile must be a BaseMailboxContext for this cast. Setting its active
            // folder changes shared state that later requests, such as loadUniqueSenders, read.
            BaseMailboxContext currentProfile = (BaseMailboxContext) getCurrentProfile();
            currentProfile.setActiveFolderId(folderId);
            submit(new RemoveFolderMailItems(getApplication(), currentProfile, folderId),
                    new CheckedAuthCallback(accessCallback, currentProfile.getProfile(), this, callback));
        } else {
            MailBoxFolder folder = getFolder(accessCallback, folderId);
            submit(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                    .create(getApplication(), getCurrentProfile(),
                            MoveFoldersParams.create(Collections.singletonList(folder), -1L)),
                    callback);
        }
    }

    /**
     * Works on the folder's own account, not the current one, through a fresh context, and needs
     * auth, pin and folder access. In the same group, the rename is followed by a load command
     * from SyncCommandFactory.
     */
    @Override
    public void editFolder(AccessCallBackHolder accessCallback, MailBoxFolder mailBoxFolder,
            DataManager.ResultHandler<DataManager.FolderOperationCallback> handler) throws AccessibilityException {
        MailboxProfile mailboxProfile = getProfileByLogin(mailBoxFolder.getAccountName());
        MailboxContext mailboxContext = new BaseMailboxContext(mailboxProfile);
        new MailboxAccessChecker(getApplication(), mailboxContext, this).withAuth().withPin().check()
                .checkFolder(mailBoxFolder);
        CommandCallback callback = createFolderChangeCallback(handler);
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext, UpdateFolder.class);
        decorator.addCommand(new UpdateFolder(getApplication(),
                new UpdateFolder.Params(mailboxContext, mailBoxFolder.getId(), mailBoxFolder.getName())));
        LoadMailsParams syncParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        decorator.addCommand(SyncCommandFactory.from(getApplication()).createLoadCommand(syncParams));
        submit(decorator, new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Same shape as editFolder, except that only auth is checked, and the fresh context gets the
     * deleted folder as its active folder before the check runs.
     */
    @Override
    public void deleteFolder(AccessCallBackHolder accessCallback, MailBoxFolder mailBoxFolder,
            DataManager.ResultHandler<DataManager.FolderOperationCallback> handler) throws AccessibilityException {
        MailboxProfile mailboxProfile = getProfileByLogin(mailBoxFolder.getAccountName());
        MailboxContext mailboxContext = new BaseMailboxContext(mailboxProfile);
        ((BaseMailboxContext) mailboxContext).setActiveFolderId(mailBoxFolder.getId().longValue());
        new MailboxAccessChecker(getApplication(), mailboxContext, this).withAuth().check().checkFolder(mailBoxFolder);
        CommandCallback callback = createFolderChangeCallback(handler);
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext, DeleteFolder.class);
        decorator.addCommand(new DeleteFolder(getApplication(),
                new DeleteFolder.Params(mailboxContext, mailBoxFolder.getId())));
        LoadMailsParams syncParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        decorator.addCommand(SyncCommandFactory.from(getApplication()).createLoadCommand(syncParams));
        submit(decorator, new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * The error description is resolved before branching, so both failure listeners get the same
     * text. ERROR_FOLDER_NOT_EXIST goes to onNotExist, and every other failure goes to onError.
     */
    private CommandCallback createFolderChangeCallback(DataManager.ResultHandler<DataManager.FolderOperationCallback> handler) {
        return new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (ServerStatusChecker.statusOK(command.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FolderOperationCallback>() {
                        @Override
                        public void onValue(DataManager.FolderOperationCallback listener) {
                            listener.onEmpty();
                        }
                    });
                } else {
                    String description = new ErrorMessageResolver().getMessage(command);
                    if (command.getResult() instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderOperationCallback>() {
                            @Override
                            public void onValue(DataManager.FolderOperationCallback listener) {
                                listener.onNotExist(description);
                            }
                        });
                    } else {
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderOperationCallback>() {
                            @Override
                            public void onValue(DataManager.FolderOperationCallback listener) {
                                listener.onError(description);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Returns the cached thread or null. On a miss it queues a database load for the current
     * login. If the base auth callback did not handle the result and an item came back, the thread
     * is reported through onThreadLoaded. The caller gets nothing directly and must look again
     * later.
     */
    @Override
    public MailThread getThread(AccessCallBackHolder accessCallback, String threadId) {
        MailThread mailThread = getCache().getThreadCache().get(threadId);
        if (mailThread == null) {
            MailboxProfile profile = getCurrentProfile().getProfile();
            String login = profile.getLogin();
            submit(new LoadThread(getApplication(), new AccountItemParams<>(threadId, login)),
                    new AuthCommandCallback(accessCallback, profile, this) {
                        @Override
                        public void onCommandCompleted(MailCommand q) {
                            super.onCommandCompleted(q);
                            if (!isHandled()) {
                                DatabaseCommand.Result<MailThread, Integer> result =
                                        (DatabaseCommand.Result) ((LoadThread) q).getResult();
                                if (result != null && result.getItem() != null) {
                                    DefaultDataManagerImpl.this.onThreadLoaded(result.getItem().getId());
                                }
                            }
                        }
                    });
        }
        return mailThread;
    }

    /**
     * time is unboxed before submit, so a null time throws NullPointerException. A status that
     * passes statusOK calls onLoaded, and anything else calls onFailed.
     */
    @Override
    public void scheduleTask(Long time, TimeUnit timeUnit,
            DataManager.ResultHandler<DataManager.TimeoutCallback> handler) {
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (ServerStatusChecker.statusOK(command.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.TimeoutCallback>() {
                        @Override
                        public void onValue(DataManager.TimeoutCallback listener) {
                            listener.onLoaded();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.TimeoutCallback>() {
                        @Override
                        public void onValue(DataManager.TimeoutCallback listener) {
                            listener.onFailed();
                        }
                    });
                }
            }
        };
        submit(new CheckLoadActualConfigurationCommand(getApplication(), time.longValue(), timeUnit), callback);
    }

    /**
     * This method and loadAddressbookEmails differ only in the GetEmailsInAddressbookCmd factory
     * used, createFull here and create there. Both report through createContactsCallback.
     */
    @Override
    public void loadAllAddressbookEmails(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.AddressbookEmailsListener> handler,
            CommandCallback2<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... addressBookEntries)
            throws AccessibilityException {
        MailboxContext mailboxContext = getCurrentProfile();
        submit(GetEmailsInAddressbookCmd.createFull(getApplication(), mailboxContext, progressListener, addressBookEntries),
                createContactsCallback(handler));
    }

    @Override
    public void loadAddressbookEmails(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.AddressbookEmailsListener> handler,
            CommandCallback2<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... addressBookEntries)
            throws AccessibilityException {
        MailboxContext mailboxContext = getCurrentProfile();
        submit(GetEmailsInAddressbookCmd.create(getApplication(), mailboxContext, progressListener, addressBookEntries),
                createContactsCallback(handler));
    }

    /**
     * Calls onLoaded with the command's email set whatever the command status was.
     */
    private CommandCallback createContactsCallback(DataManager.ResultHandler<DataManager.AddressbookEmailsListener> handler) {
        return new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Set emails = ((GetEmailsInAddressbookCmd) q).getEmails();
                handler.handle(new DataManager.ValueCallback2<DataManager.AddressbookEmailsListener>() {
                    @Override
                    public void onValue(DataManager.AddressbookEmailsListener listener) {
                        listener.onLoaded(emails);
                    }
                });
            }
        };
    }

    /**
     * First creates the new-message notification channel for the login, then runs the refresh
     * straight on the Arbiter rather than through submit. The observer registered here runs on the
     * main thread whether or not the caller also observes the returned observable. On OK it saves
     * the user info and asks for the profile.
     */
    @Override
    public CommandObservable<CommandStatus<?>> refreshAll() {
        MailboxContext mailboxContext = getCurrentProfile();
        String login = mailboxContext.getProfile().getLogin();
        NotificationChannelsCompat.from(getApplication()).initNewMessageUserChannel(login);
        CommandObservable observable = new RefreshAllCommand(getApplication(), mailboxContext)
                .execute(Arbiter.from(getApplication()));
        observable.observe(CommandExecutors.mainThread(), new ResultObserver() {
            @Override
            public void onDone(Object result) {
                if (result instanceof CommandStatus.OK) {
                    GetUserInfoCommand.UserInfo userInfo =
                            (GetUserInfoCommand.UserInfo) ((CommandStatus.OK) result).getData();
                    DefaultDataManagerImpl.this.saveUserProfile(userInfo);
                    DefaultDataManagerImpl.this.requestUserProfile(mailboxContext);
                }
            }
        });
        return observable;
    }

    /**
     * Fire-and-forget server request for this mailbox's profile.
     */
    private void requestUserProfile(@NonNull MailboxContext mailboxContext) {
        submit(new UserProfileRequestCommand(getApplication(), new ServerCommandEmailParams(mailboxContext)));
    }

    /**
     * Copies six fields into UserProfileData and stores them through a database wrapper. The
     * meta-thread flag is not part of this record.
     */
    private void saveUserProfile(GetUserInfoCommand.UserInfo userInfo) {
        UserProfileData userProfileData = new UserProfileData(userInfo.getFirstName(), userInfo.getLastName(),
                userInfo.getNickname(), userInfo.getAvatarUrl(), userInfo.getBirthday(), userInfo.getGender());
        submit(DatabaseCommandWrapper.wrap(new InsertUserProfileDataCommand(getApplication(), userProfileData)));
    }

    private void syncLocalMetaThreadOption(String login, boolean localValue) {
        submit(new SyncLocalMetaThreadOptionCommand(getApplication(),
                new SyncLocalMetaThreadOptionCommand.Params(login, localValue)));
    }

    /**
     * Maps three outcomes. NO_AUTH or BAD_SESSION marks the account unauthorized in
     * AccountManager. OK saves the profile, syncs the local meta-thread option from the server
     * value, and requests the profile. Any other failure changes nothing. In every case, a
     * non-null handler then hears onCompleted.
     */
    @Override
    public void refreshProfile(MailboxContext mailboxContext,
            DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        AuthorizedCommand serverCommand = AuthorizedCommand.create(getApplication(), mailboxContext);
        serverCommand.addCommand(new GetUserInfoCommand(getApplication(), new ServerCommandEmailParams(mailboxContext)));
        submit(serverCommand, new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                // Both auth statuses are tested before OK, so an auth failure never reaches the
                // profile-saving branch.
                if (!(command.getResult() instanceof NetworkCommandStatus.NO_AUTH)
                        && !(command.getResult() instanceof NetworkCommandStatus.BAD_SESSION)) {
                    if (command.getResult() instanceof CommandStatus.OK) {
                        GetUserInfoCommand.UserInfo userInfo =
                                (GetUserInfoCommand.UserInfo) ((CommandStatus.OK) command.getResult()).getData();
                        DefaultDataManagerImpl.this.saveUserProfile(userInfo);
                        DefaultDataManagerImpl.this.syncLocalMetaThreadOption(mailboxContext.getProfile().getLogin(),
                                userInfo.isMetaThreadEnabled());
                        DefaultDataManagerImpl.this.requestUserProfile(mailboxContext);
                    }
                } else {
                    markUnauthorized(new Account(mailboxContext.getProfile().getLogin(), "aol.mail.login.app"),
                            DefaultDataManagerImpl.this.getApplication());
                }
                if (handler != null) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                        @Override
                        public void onValue(DataManager.CompletedCallback listener) {
                            listener.onCompleted();
                        }
                    });
                }
            }

            // Clears the password and sets the key_unauthorized user data, the same marking that
            // terminateSessions applies after a successful call.
            private void markUnauthorized(Account account, Context context) {
                AccountManagerWrapper accountManager = Authenticator.getAccountManager(context.getApplicationContext());
                accountManager.setPassword(account, null);
                accountManager.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        });
    }

    /**
     * On success, the server data is mapped to UserMailCloudInfo, and the cloud listeners for this
     * mailbox are notified before the handler hears onLoaded. Otherwise the handler hears onEmpty.
     * No access check runs here.
     */
    @Override
    public void loadCloudInfo(MailboxContext mailboxContext, DataManager.ResultHandler<DataManager.CloudInfoCallback> handler) {
        AuthorizedCommand serverCommand = AuthorizedCommand.create(getApplication(), mailboxContext);
        serverCommand.addCommand(new GetCloudInfoCommand(getApplication(), new ServerCommandEmailParams(mailboxContext)));
        submit(serverCommand, new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    GetCloudInfoCommand.CloudInfo cloudInfo =
                            (GetCloudInfoCommand.CloudInfo) ((CommandStatus.OK) serverCommand.getResult()).getData();
                    UserMailCloudInfo info = new CloudInfoMapper().map(cloudInfo);
                    DefaultDataManagerImpl.this.notifyUserCloudListeners(mailboxContext);
                    handler.handle(new DataManager.ValueCallback2<DataManager.CloudInfoCallback>() {
                        @Override
                        public void onValue(DataManager.CloudInfoCallback listener) {
                            listener.onLoaded(info);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CloudInfoCallback>() {
                        @Override
                        public void onValue(DataManager.CloudInfoCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both cloud getters delegate to cloudInfoProvider, which was built from the application
     * context.
     */
    @Override
    public UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext) {
        return cloudInfoProvider.getCloudInfo(mailboxContext);
    }

    @Override
    public boolean shouldRefreshCloudInfo(MailboxContext mailboxContext) {
        return cloudInfoProvider.shouldRequestCloudInfo(mailboxContext);
    }

    /**
     * The name change and the image loader's clear command share one group. The wrapping
     * AuthCallbackWithListener also forwards cancelled results, and its override announces the
     * profile URI after every completion, success or not. Failures report result.toString() as the
     * error text.
     */
    @Override
    public void editUserName(String login, AccessCallBackHolder accessCallback, String firstName, String lastName,
            DataManager.ResultHandler<DataManager.UserEditListener> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        Application context = getApplication();
        ServerCommandGroup decorator = new ServerCommandGroup(context, mailboxContext, UserEditCommand.class);
        decorator.addCommand(new UserEditCommandFactory(context, mailboxContext).createNameCommand(firstName, lastName));
        decorator.addCommand(Locator.from(context).locate(ImageLoaderRepository.class).getImageLoader(login)
                .createClearCommand(context));
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                if (ServerStatusChecker.statusOK(result)) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.UserEditListener>() {
                        @Override
                        public void onValue(DataManager.UserEditListener listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    String error = result.toString();
                    handler.handle(new DataManager.ValueCallback2<DataManager.UserEditListener>() {
                        @Override
                        public void onValue(DataManager.UserEditListener listener) {
                            listener.onError(error);
                        }
                    });
                }
            }
        };
        submit(decorator, new AuthCallbackWithListener(accessCallback, mailboxContext.getProfile(), this, callback) {
            @Override
            public void onCommandCompleted(MailCommand q) {
                super.onCommandCompleted(q);
                DefaultDataManagerImpl.this.notifyResourceChanged(MailboxProfile.getContentUri(login));
            }
        });
    }

    /**
     * The command's result is a CheckPinStatus itself, not a CommandStatus, and is passed on
     * unchanged.
     */
    @Override
    public void checkPin(PinCode pinCode, DataManager.ResultHandler<DataManager.PinStatusCallback> handler) {
        submit(new CheckPinCommand(getPinManager(), pinCode), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CheckPinStatus checkPinStatus = (CheckPinStatus) ((CheckPinCommand) q).getResult();
                handler.handle(new DataManager.ValueCallback2<DataManager.PinStatusCallback>() {
                    @Override
                    public void onValue(DataManager.PinStatusCallback listener) {
                        listener.onStatus(checkPinStatus);
                    }
                });
            }
        });
    }

    /**
     * onCompleted fires whatever the save returned. The application must be a MailApplication, or
     * the cast throws ClassCastException.
     */
    @Override
    public void resetPin(PinCode pinCode, DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(new SavePinCommand((MailApplication) getApplication(), getPinManager(), pinCode), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                    @Override
                    public void onValue(DataManager.CompletedCallback listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Failures are classified in order. A ChangeAvatarError from the flow wins; then
     * ERROR_RETRY_LIMIT_EXCEEDED gives onRetryLimitExceeded; anything else gives onError with the
     * resolved text. The returned command lets the caller cancel, and CheckedAuthCallback then
     * stays silent.
     */
    @Override
    public CancelableCommand changeAvatar(String login, AccessCallBackHolder accessCallback, String uri,
            CommandCallback2<ChangeAvatarCommand.Progress> listener,
            DataManager.ResultHandler<DataManager.ChangeAvatarListener> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        ChangeAvatarFlow flowCommand = new ChangeAvatarFlow(getApplication(), mailboxContext, uri, listener);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                ChangeAvatarFlow flow = (ChangeAvatarFlow) q;
                if (flow.isOK()) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ChangeAvatarListener>() {
                        @Override
                        public void onValue(DataManager.ChangeAvatarListener avatarListener) {
                            avatarListener.onSuccess();
                        }
                    });
                } else {
                    ChangeAvatarError error = flow.getError();
                    if (error != null) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.ChangeAvatarListener>() {
                            @Override
                            public void onValue(DataManager.ChangeAvatarListener avatarListener) {
                                avatarListener.onAvatarError(error);
                            }
                        });
                    } else {
                        String description = new ErrorMessageResolver().getMessage(q);
                        if (q.getResult() instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                            handler.handle(new DataManager.ValueCallback2<DataManager.ChangeAvatarListener>() {
                                @Override
                                public void onValue(DataManager.ChangeAvatarListener avatarListener) {
                                    avatarListener.onRetryLimitExceeded(description);
                                }
                            });
                        } else {
                            handler.handle(new DataManager.ValueCallback2<DataManager.ChangeAvatarListener>() {
                                @Override
                                public void onValue(DataManager.ChangeAvatarListener avatarListener) {
                                    avatarListener.onError(description);
                                }
                            });
                        }
                    }
                }
            }
        };
        return submit(flowCommand, new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * No access check and no result mapping. The caller's callback gets the raw group, in which
     * the upload runs before the avatar cache update for the same uri.
     */
    @Override
    public CancelableCommand changeAvatarForProfile(MailboxContext mailboxContext, String uri,
            CommandCallback2<ChangeAvatarCommand.Progress> listener, CommandCallback callback) {
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext, ChangeAvatarCommand.class);
        decorator.addCommand(new ChangeAvatarCommand(getApplication(),
                new ChangeAvatarCommand.Params(mailboxContext, uri), listener));
        decorator.addCommand(new AvatarCacheUpdateCommand(uri));
        return submit(decorator, callback);
    }

    /**
     * Logs out the given profile with no extra command. Unlike logoutCurrent, it does not notify
     * profile listeners.
     */
    @Override
    public void logout(MailboxProfile mailboxProfile, DataManager.LogoutCallback listener) {
        performLogout(new BaseMailboxContext(mailboxProfile), null, listener);
    }

    /**
     * Profile listeners hear onProfileAdded only when the new current profile is non-null; setting
     * null, as startLogin does, skips them.
     */
    @Override
    public void setCurrentProfile(MailboxProfile profile) {
        super.setCurrentProfile(profile);
        if (getCurrentProfile().getProfile() != null) {
            notifyProfileAdded(getCurrentProfile().getProfile());
        }
        // The launcher's shortcuts follow the current account (its write-to-self one).
        Locator.from(getApplication()).locate(AppShortcutsManager.class).updateShortcuts();
    }

    /**
     * Does nothing when there is no current profile. Listeners hear onProfileRemoved before any
     * cleanup starts.
     */
    @Override
    public void logoutCurrent(DataManager.LogoutCallback listener) {
        if (getCurrentProfile().getProfile() != null) {
            notifyProfileRemoved(getCurrentProfile().getProfile());
            // The LogoutCommand is passed as the extra command, so it runs after the local cleanup
            // in onFailed.
            performLogout(getCurrentProfile(), new LogoutCommand(getApplication(), getCurrentProfile().getProfile()),
                    listener);
        }
    }

    /**
     * Wraps the base refresh so that accounts marked deleting are cleaned up as part of a refresh.
     */
    @Override
    protected MailCommand<?, Object> createRefreshCommand() {
        return new RefreshAllAccountsCommand(super.createRefreshCommand());
    }

    /**
     * Passes every profile to startLogin, which queues local data removal for each of them and
     * clears the current profile.
     */
    @Override
    public void reconnect() {
        startLogin(getProfiles());
    }

    /**
     * Runs as a SyncTask. The UI part cleans up each profile and fills the command list; the async
     * part executes the list. The image loader is stopped before either part runs.
     */
    public void startLogin(List<MailboxProfile> profiles) {
        log.d("Starting async part of login");
        stopImageLoader();
        runSyncTask(new SyncTask() {
            // Filled in onPrepare and read in onFailed. runSyncTask calls those two in that order,
            // on different threads.
            private final MailCommandBase commands = new MailCommandBase();

            @Override
            @UiThread
            public void onPrepare() {
                for (MailboxProfile profile : profiles) {
                    DefaultDataManagerImpl.this.cleanupProfile(profile);
                    Application context = DefaultDataManagerImpl.this.getApplication();
                    commands.addCommand(new ClearUserProfileDataCommand(context, profile.getLogin()));
                    commands.addCommand(new DeleteProfileCommand(context, profile));
                    commands.addCommand(new LogoutCommand(context, profile));
                    commands.addCommand(new ClearDataCacheCommand(DefaultDataManagerImpl.this.getDataCache(),
                            profile.getLogin()));
                    ImageLoader imageLoader = Locator.from(context).locate(ImageLoaderRepository.class)
                            .findImageLoader(profile.getLogin());
                    if (imageLoader != null) {
                        commands.addCommand(imageLoader.createClearCommand(context));
                    }
                }
                // The auth monitor is stopped and the current profile is cleared on the UI thread,
                // before the async commands run in onFailed.
                DefaultDataManagerImpl.this.stopAuthMonitor();
                // Passing null notifies no profile listeners, but the launcher shortcuts are still
                // updated.
                DefaultDataManagerImpl.this.setCurrentProfile((MailboxProfile) null);
            }

            @Override
            public void onFailed(CommandContext commandContext) {
                CommandObservable observable = null;
                try {
                    // get() blocks the SYNC executor thread until the whole command list finishes.
                    // The observer itself runs on a background executor and only logs.
                    commands.execute(commandContext).observe(CommandExecutors.background(), new CommandObserver<Object>() {
                        @Override
                        public void onComplete() {
                            log.d("Async part of login is complete");
                        }
                    }).get();
                    // The database shrink follows the cleanup and is given one minute. On timeout
                    // it is cancelled; any other exception is logged and ignored.
                    observable = DefaultDataManagerImpl.this.trimCache().execute(commandContext);
                    observable.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (observable != null) {
                        observable.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Passes a null callback and a null handler, so the result of the removal is not observed.
     */
    private void removeAccountFromSystem(MailboxProfile profile) {
        Account account = new Account(profile.getLogin(), "aol.mail.login.app");
        Authenticator.getAccountManager(getApplication()).removeAccount(account, (AccountManagerCallback) null,
                (Handler) null);
    }

    /**
     * Cancels this login's LOGOUT notifications and stops the image loader before the sync task is
     * started.
     */
    private void performLogout(MailboxContext mailbox, MailCommand extra, DataManager.LogoutCallback listener) {
        log.d("Logout begin");
        Locator.from(getApplication()).locate(NotificationCanceller.class).cancel(CancelNotificationParams.builder()
                .login(mailbox.getProfile().getLogin()).type(NotificationType.LOGOUT).build());
        stopImageLoader();
        runSyncTask(new SyncTask() {
            @Override
            @UiThread
            public void onPrepare() {
                // Runs on the main thread in this order: the credentials update through
                // initSmartLock, clearMailbox, cleanupProfile, then the switch to another profile.
                MailboxProfile profile = mailbox.getProfile();
                DefaultDataManagerImpl.this.initSmartLock(mailbox);
                DefaultDataManagerImpl.this.clearMailbox(mailbox);
                DefaultDataManagerImpl.this.cleanupProfile(profile);
                log.d("Switching to next account");
                MailboxProfile nextProfile = DefaultDataManagerImpl.this.switchToNextProfile(profile);
                log.d("Switched to account " + nextProfile);
                // When no account is left, stopAuthMonitor resets push, observers, the saved login
                // and the banners flag, and only then is a non-null listener told about the full
                // logout. When an account remains, the listener is not called.
                if (nextProfile == null) {
                    DefaultDataManagerImpl.this.stopAuthMonitor();
                }
                if (nextProfile == null && listener != null) {
                    log.d("Notifying UI full logout");
                    listener.onLogout(profile);
                } else {
                    log.d("Logout not notified. Listener: " + String.valueOf(listener)
                            + ", nextProfile: " + nextProfile);
                }
            }

            @Override
            public void onFailed(CommandContext commandContext) {
                log.d("Starting async part of logout");
                String login = mailbox.getProfile().getLogin();
                // The logout commands run in this order: delete profile, clear the account's mail
                // data, clear profile data, clear data cache, drop pending sync actions, clear the
                // image loader, then the directories, then the extra command.
                MailCommandBase logoutCommands = new MailCommandBase() {
                    {
                        // This initializer block runs when onFailed constructs the command list,
                        // which is after onPrepare has finished.
                        Application context = DefaultDataManagerImpl.this.getApplication();
                        addCommand(new DeleteProfileCommand(context, mailbox.getProfile()));
                        addCommand(new ClearProfileDataCommand(context, mailbox.getProfile()));
                        addCommand(new ClearUserProfileDataCommand(context, login));
                        addCommand(new ClearDataCacheCommand(DefaultDataManagerImpl.this.getDataCache(), login));
                        addCommand(new DeleteAllPendingSyncActionDbCmd(context, login));
                        // The clear command is added only when the lookup finds an image loader
                        // for this login.
                        ImageLoader imageLoader = Locator.from(context).locate(ImageLoaderRepository.class)
                                .findImageLoader(login);
                        if (imageLoader != null) {
                            addCommand(imageLoader.createClearCommand(context));
                        }
                        // This check runs in onFailed, after onPrepare has already switched profiles.
                        // The shared cache and temp directories are deleted only when no account
                        // is left.
                        if (DefaultDataManagerImpl.this.getCurrentProfile().getProfile() == null) {
                            StorageDirs dirs = StorageDirs.from(DefaultDataManagerImpl.this.getApplication());
                            File cacheDir = dirs.getCacheDir();
                            addCommand(new DeleteDirectoryCommand(cacheDir));
                            addCommand(new DeleteFilesCommand(Collections.singletonList(dirs.getTempDir())));
                        }
                        if (extra != null) {
                            addCommand(extra);
                        }
                    }
                };
                CommandObservable observable = null;
                try {
                    // Observed on the main thread. Once everything has run, if accounts remain,
                    // widget counters are recomputed from getTotalUnreadCount. get() blocks the
                    // SYNC thread until the list completes.
                    logoutCommands.execute(commandContext).observe(CommandExecutors.mainThread(),
                            new CommandObserver<Object>() {
                                @Override
                                public void onComplete() {
                                    log.d("Async part of login is complete");
                                    if (DefaultDataManagerImpl.this.getProfiles().size() != 0) {
                                        log.d("Request arbitor not stopped: still have accounts");
                                        log.d("Recalculation widget counters after logout");
                                        WidgetCounter.update(DefaultDataManagerImpl.this.getApplication(),
                                                DefaultDataManagerImpl.this.getTotalUnreadCount());
                                    }
                                }
                            }).get();
                    observable = DefaultDataManagerImpl.this.trimCache().execute(commandContext);
                    observable.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (observable != null) {
                        observable.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Builds a fresh shrink command over every table that MailDatabaseHelper lists, using the
     * database helper registered for the content authority. A new command is built on each call,
     * so each logout, login or refresh gets its own.
     */
    private ShrinkDatabaseCommand trimCache() {
        MailDatabaseHelper dataBaseHelper = (MailDatabaseHelper) MailContentProvider.getDataBaseHelper(getApplication(),
                "aol.mail.login.app.content");
        TransferImpl transfer = new TransferImpl(MailDatabaseHelper.getTables());
        return new ShrinkDatabaseCommand(getApplication(), dataBaseHelper, transfer);
    }

    // Waits for the request arbiter threads, runs the UI part, then the async part on the arbiter
    private void runSyncTask(SyncTask task) {
        // Waits up to 10 seconds for the arbiter. A false result means the wait ran out; it is
        // only logged, and the task still goes ahead.
        Arbiter arbiter = Arbiter.from(getApplication());
        new ArbiterWaitCommand(arbiter, 10L, TimeUnit.SECONDS).execute(getExecutionContext())
                .observe(CommandExecutors.mainThread(), new ResultObserver() {
                    @Override
                    public void onDone(Object result) {
                        onFinished((Boolean) result);
                    }

                    public void onFinished(Boolean result) {
                        // The finally block resets the arbiter and starts the async part even when
                        // onPrepare throws, so local data is still deleted in that case.
                        try {
                            if (!result) {
                                log.w("One or more threads of RequestArbiter was frozen");
                            }
                            task.onPrepare();
                        } finally {
                            arbiter.reset();
                            new SyncTaskCommand(task).execute(arbiter);
                        }
                    }
                });
    }

    /**
     * Local, synchronous cleanup for one account, called from onPrepare on the main thread. The
     * account is marked deleting before the system account is removed. If the account is still
     * present afterwards, RefreshAllAccountsCommand finds the mark on a later refresh and runs the
     * cleanup again.
     */
    private void cleanupProfile(MailboxProfile profile) {
        log.d("Clearing notifications");
        NotificationHandler handler = NotificationHandler.from(getApplication());
        handler.clearErrorNotification(profile.getLogin());
        handler.clearNotification(new ClearNotificationParams.Builder(profile.getLogin()).build());
        log.d("Cleaning up address book cache");
        AddressBookFragment.removeContactsByAccount(profile.getLogin());
        log.d("Marking profile as deleting");
        markProfileDeleting(profile);
        log.d("Removing account from cache");
        removeProfileFromCache(profile);
        log.d("Removing default subscript");
        BaseSettingsActivity.removeSignature(getApplication(), profile.getLogin());
        removeAccountFromSystem(profile);
        SendMailService.cancelSending(getApplication(), profile.getLogin());
        log.d("Removing shortcuts with contacts");
        Locator.from(getApplication()).locate(AppShortcutsManager.class).removeContactShortcuts();
        log.d("Removing notification channel for contact");
        NotificationChannelsCompat.from(getApplication()).deleteNewMessageUserChannel(profile.getLogin());
    }

    /**
     * Called by startLogin unconditionally and by performLogout only when no account remains. It
     * clears the widget, unregisters push, drops observers, removes the saved current login, and
     * sets the banners download flag back to true.
     */
    private void stopAuthMonitor() {
        log.d("Clearing widget counter");
        WidgetCounter.clear(getApplication());
        log.d("Unregister push transport");
        ((MailApplication) getApplication()).getPushTransport().unregister();
        log.d("Unregister observers");
        unregisterAll();
        log.d("Deleting saved profiles");
        clearSavedLogin();
        log.d("Clearing banners downloads flag");
        resetBannersDownloadFlag();
    }

    /**
     * The mark lives in AccountManager and is read back by
     * RefreshAllAccountsCommand.buildCommands.
     */
    private void markProfileDeleting(MailboxProfile profile) {
        Authenticator.markDeleting(Authenticator.getAccountManager(getApplication()),
                new Account(profile.getLogin(), "aol.mail.login.app"));
    }

    /**
     * Picks the first profile other than the given one, and switches only when a current profile
     * exists and differs from that choice. Example: profiles a and b, current a, logging out a:
     * next is b, and b becomes current. With only a left, next is null and the current profile is
     * set to null. When startLogin has already cleared the current profile, nothing is switched.
     */
    private MailboxProfile switchToNextProfile(MailboxProfile mailboxProfile) {
        MailboxProfile nextProfile = getProfileOtherThan(mailboxProfile);
        MailboxProfile currentProfile = getCurrentProfile().getProfile();
        if (currentProfile != null && !currentProfile.equals(nextProfile)) {
            setCurrentProfile(nextProfile);
        }
        return nextProfile;
    }

    /**
     * Ends the account's sessions on the server. The profile's password is cleared before the
     * request is sent. The status is mapped as follows: statusOK gives onSuccess;
     * ERROR_RETRY_LIMIT_EXCEEDED gives onNetworkError; anything else gives onError. Both failure
     * listeners receive result.toString().
     */
    @Override
    public void terminateSessions(String login, DataManager.ResultHandler<DataManager.StatusCallback> handler) {
        MailboxProfile profile = getProfileByLogin(login);
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        Context context = getApplication();
        ServerCommandGroup decorator = new ServerCommandGroup(context, mailboxContext, TerminateSessionsCommand.class);
        decorator.addCommand(new TerminateSessionsCommand(context, new TerminateSessionsCommand.Params(mailboxContext)));
        mailboxContext.getProfile().clearPassword();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CommandStatus result = (CommandStatus) q.getResult();
                if (ServerStatusChecker.statusOK(result)) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.StatusCallback>() {
                        @Override
                        public void onValue(DataManager.StatusCallback listener) {
                            listener.onSuccess();
                        }
                    });
                } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.StatusCallback>() {
                        @Override
                        public void onValue(DataManager.StatusCallback listener) {
                            listener.onNetworkError(result.toString());
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.StatusCallback>() {
                        @Override
                        public void onValue(DataManager.StatusCallback listener) {
                            listener.onError(result.toString());
                        }
                    });
                }
            }
        };
        // Auth clearing depends on the group's own status read from decorator.getResult(). The
        // mapping callback runs afterward in every case, so tokens are already gone when onSuccess
        // fires.
        submit(decorator, new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (ServerStatusChecker.statusOK(decorator.getResult())) {
                    clearAccountAuth();
                }
                callback.onCommandCompleted(command);
            }

            // Sets each of the five listed token types to null, then clears the password and sets
            // the key_unauthorized marker, matching the marking in refreshProfile.
            private void clearAccountAuth() {
                AccountManagerWrapper accountManager = Authenticator.getAccountManager(context.getApplicationContext());
                Account account = new Account(login, "aol.mail.login.app");
                String[] tokenTypes = {"ru.pelraro", "security_tokens_extra", "ru.pelraro.mpop.token", "ru.pelraro.oauth2.access",
                        "ru.pelraro.oauth2.refresh"};
                for (String tokenType : tokenTypes) {
                    accountManager.setAuthToken(account, tokenType, (String) null);
                }
                accountManager.setPassword(account, null);
                accountManager.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        });
    }

    /**
     * Runs directly on the Arbiter instead of through submit, so no auth callback is involved.
     */
    @Override
    public void requestSync(Account account, String authority, Bundle options) {
        RequestSyncCommand.Params params = new RequestSyncCommand.Params(account, authority, options);
        new RequestSyncCommand(getApplication(), params).execute(Arbiter.from(getApplication()));
    }

    /**
     * Does nothing without a current profile. Otherwise it requests a forced, expedited sync of
     * the given authority for that account.
     */
    @Override
    public void requestSync(String authority) {
        MailboxProfile profile = getCurrentProfile().getProfile();
        if (profile != null) {
            Account account = new Account(profile.getLogin(), "aol.mail.login.app");
            Bundle bundle = new Bundle();
            bundle.putBoolean("force", true);
            bundle.putBoolean("expedited", true);
            requestSync(account, authority, bundle);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously.
     */
    private void clearSavedLogin() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        editor.remove("cur_account_login");
        editor.apply();
    }

    /**
     * Sets the flag to true rather than removing the key.
     */
    private void resetBannersDownloadFlag() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        editor.putBoolean("banners_download", true);
        editor.apply();
    }

    /**
     * The profile is removed by login from both the data cache and the profile cache.
     */
    private void removeProfileFromCache(MailboxProfile profile) {
        getDataCache().remove(MailboxProfile.class, profile.getLogin());
        getCache().getProfileCache().remove(profile.getLogin());
    }

    /**
     * Returns the profile other than the current one. With no current profile, it returns the
     * first profile.
     */
    public MailboxProfile getNextProfile() {
        return getProfileOtherThan(getCurrentProfile().getProfile());
    }

    /**
     * Returns the first profile in getProfiles order that does not equal the argument, or null
     * when there is none. A null argument returns the first profile, since no profile equals null.
     */
    public MailboxProfile getProfileOtherThan(MailboxProfile nonCurrentProfile) {
        for (MailboxProfile profile : getProfiles()) {
            if (!profile.equals(nonCurrentProfile)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The save runs inside TransactionWrapper, and its result is mapped by
     * createSaveParamsCallback.
     */
    @Override
    public void saveMessage(SendMessagePersistParamsImpl params,
            DataManager.ResultHandler<DataManager.SendMessageCallback> handler) {
        submit(TransactionWrapper.wrap(new SaveSendMessageParamsCmd(getApplication(), params)),
                createSaveParamsCallback(handler));
    }

    /**
     * Marks the transfer TO_CANCEL locally. Then, whatever the update returned, it announces the
     * attach-money URI, schedules a persisted job with backoff that requires the network, and
     * finally calls the optional callback.
     */
    @Override
    public void cancelAttachMoney(String attachMoneyId, CommandCallback callback) {
        submit(new UpdateAttachMoneyInternalState(getApplication(),
                new UpdateAttachMoney.Params<>(attachMoneyId, AttachMoney.State.TO_CANCEL)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                DefaultDataManagerImpl.this.notifyResourceChanged(AttachMoney.CONTENT_URI);
                scheduleCancelledTransactionsSync();
                if (callback != null) {
                    callback.onCommandCompleted(command);
                }
            }

            private void scheduleCancelledTransactionsSync() {
                Locator.from(DefaultDataManagerImpl.this.getApplication()).locate(JobRunner.class)
                        .schedule(new JobParams.Builder(new SyncCancelledTransactionsJob()).requireNetwork().persisted()
                                .withBackoff().build());
            }
        });
    }

    /**
     * Sets the account on the given object, so the caller's instance is changed before it is
     * inserted.
     */
    @Override
    public void insertAttachMoney(AttachMoney attachMoney, String account) {
        attachMoney.setAccount(account);
        submit(new InsertAttachMoneyCmd(getApplication(), attachMoney));
    }

    /**
     * The delete of oldParamsId is put at the front of the save command. The old draft is
     * therefore removed before the new params are stored, and both steps sit inside the same
     * TransactionWrapper.
     */
    @Override
    public void saveDraft(long oldParamsId, SendMessagePersistParamsImpl params,
            DataManager.ResultHandler<DataManager.SendMessageCallback> handler) {
        SaveSendMessageParamsCmd command = new SaveSendMessageParamsCmd(getApplication(), params);
        command.addCommandAtFront(new DeleteSendMessageParamsCmd(getApplication(), oldParamsId));
        submit(TransactionWrapper.wrap(command), createSaveParamsCallback(handler));
    }

    /**
     * Success needs both a successful result and a count above zero. A successful result with
     * count 0 still calls onFailed.
     */
    private CommandCallback createSaveParamsCallback(DataManager.ResultHandler<DataManager.SendMessageCallback> handler) {
        return new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (DatabaseResults.isSuccessful(command.getResult())
                        && ((DatabaseCommand.Result) command.getResult()).getCount() > 0) {
                    SendMessagePersistParamsImpl params =
                            (SendMessagePersistParamsImpl) ((DatabaseCommand.Result) command.getResult()).getItem();
                    handler.handle(new DataManager.ValueCallback2<DataManager.SendMessageCallback>() {
                        @Override
                        public void onValue(DataManager.SendMessageCallback listener) {
                            listener.onSuccess(params);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SendMessageCallback>() {
                        @Override
                        public void onValue(DataManager.SendMessageCallback listener) {
                            listener.onFailed();
                        }
                    });
                }
            }
        };
    }

    /**
     * Requires auth, pin and the WRITE_EXTERNAL_STORAGE permission before anything is queued.
     * first, second and third are passed to DownloadAttachmentsCommand as they are. The outcomes
     * are OK with a map of files, ERROR_ATTACH_NOT_FOUND, and any other failure.
     */
    @Override
    public CancelableCommand saveAttaches(AccessCallBackHolder accessCallback, Collection<AttachInformation> attaches,
            String first, String second, String third, CommandCallback2<DownloadAttachmentsCommand.Progress> progress,
            DataManager.ResultHandler<DataManager.AttachmentsUploadCallback> handler) throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check().checkPermission(Permission.WRITE_EXTERNAL_STORAGE);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                Object result = command.getResult();
                if (ServerStatusChecker.statusOK(result)) {
                    Map files = (Map) ((CommandStatus.OK) result).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachmentsUploadCallback>() {
                        @Override
                        public void onValue(DataManager.AttachmentsUploadCallback listener) {
                            listener.onUploaded(files);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachmentsUploadCallback>() {
                        @Override
                        public void onValue(DataManager.AttachmentsUploadCallback listener) {
                            listener.onAttachNotFound();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachmentsUploadCallback>() {
                        @Override
                        public void onValue(DataManager.AttachmentsUploadCallback listener) {
                            listener.onFailed();
                        }
                    });
                }
            }
        };
        return submit(new DownloadAttachmentsCommand(getApplication(), getCurrentProfile(), attaches, first, second, third,
                progress), callback);
    }

    /**
     * Requires auth only. The server command for the link group is wrapped by
     * LoadAttachLinksCommand. Success is accepted only when the completed command is that wrapper
     * and its database result succeeded; otherwise the handler gets onEmpty.
     */
    @Override
    public void loadMessageAttachLinks(AccessCallBackHolder accessCallback, MailMessageContent content,
            DataManager.ResultHandler<DataManager.AttachLinksCallback> handler) throws AccessibilityException {
        getAccessibilityChecker().withAuth().check();
        AttachLinkLoadCommand.Params params = new AttachLinkLoadCommand.Params(getCurrentProfile(),
                content.getAttachLinkGroupId(), content.getFrom(), content.getId());
        AttachLinkLoadCommand command = new AttachLinkLoadCommand(getApplication(), params);
        submit(new LoadAttachLinksCommand(getApplication(), getCurrentProfile(), content, command), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                if (q instanceof LoadAttachLinksCommand && DatabaseResults.isSuccessful(result)) {
                    List links = ((DatabaseCommand.Result) result).getList();
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachLinksCallback>() {
                        @Override
                        public void onValue(DataManager.AttachLinksCallback listener) {
                            listener.onLoaded(links);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachLinksCallback>() {
                        @Override
                        public void onValue(DataManager.AttachLinksCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves into a cloud folder whose name comes from a string resource, so it follows the device
     * language. A full cloud gets its own onCloudFull; other failures get onError.
     */
    @Override
    public void saveAttachmentsToCloud(AccessCallBackHolder accessCallback,
            DataManager.ResultHandler<DataManager.SaveToCloudListener> handler, Collection<Attach> attaches)
            throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check();
        MailboxContext mailboxContext = getCurrentProfile();
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext,
                SaveAttachmentsToCloudCommand.class);
        String cloudFolder = getApplication().getString(aol.mail.login.app.R.string.cloud_folder_to_save);
        SaveAttachmentsToCloudCommand.Params params = new SaveAttachmentsToCloudCommand.Params(mailboxContext, attaches,
                cloudFolder);
        decorator.addCommand(new SaveAttachmentsToCloudCommand(getApplication(), params));
        submit(decorator, new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                Object result = command.getResult();
                if (ServerStatusChecker.statusOK(result)) {
                    SaveAttachmentsToCloudCommand.Result saved =
                            (SaveAttachmentsToCloudCommand.Result) ((CommandStatus.OK) result).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.SaveToCloudListener>() {
                        @Override
                        public void onValue(DataManager.SaveToCloudListener listener) {
                            listener.onSaved(saved.getFolderLink(), saved.getAttachments());
                        }
                    });
                } else if (result instanceof MailCommandStatus.ERROR_CLOUD_IS_FULL) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SaveToCloudListener>() {
                        @Override
                        public void onValue(DataManager.SaveToCloudListener listener) {
                            listener.onCloudFull();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SaveToCloudListener>() {
                        @Override
                        public void onValue(DataManager.SaveToCloudListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Works on the folder's account through a checked fresh context. Create runs before a load
     * command in one group. Success calls onEmpty and failure calls onLoaded with the resolved
     * text, as in deleteFilters.
     */
    @Override
    public void createFolder(AccessCallBackHolder accessCallback, MailBoxFolder folder,
            DataManager.ResultHandler<DataManager.FolderNameCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(folder.getAccountName());
        ServerCommandGroup decorator = new ServerCommandGroup(getApplication(), mailboxContext, CreateFolder.class);
        decorator.addCommand(new CreateFolder(getApplication(), new CreateFolder.Params(mailboxContext, folder.getName())));
        LoadMailsParams syncParams = new LoadMailsParams<>(mailboxContext, Long.valueOf(0L), 0, 0);
        decorator.addCommand(SyncCommandFactory.from(getApplication()).createLoadCommand(syncParams));
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (ServerStatusChecker.statusOK(command.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FolderNameCallback>() {
                        @Override
                        public void onValue(DataManager.FolderNameCallback listener) {
                            listener.onEmpty();
                        }
                    });
                } else {
                    String error = new ErrorMessageResolver().getMessage(command);
                    handler.handle(new DataManager.ValueCallback2<DataManager.FolderNameCallback>() {
                        @Override
                        public void onValue(DataManager.FolderNameCallback listener) {
                            listener.onLoaded(error);
                        }
                    });
                }
            }
        };
        submit(decorator, new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Wraps any command in AuthorizedCommand for the current profile after the auth and pin check.
     * AuthCallbackWithListener also forwards cancelled commands. The returned handle lets the
     * caller cancel the command.
     */
    @Override
    public CancelableCommand executeCommand(AccessCallBackHolder accessCallback, MailCommand command,
            DataManager.ResultHandler<DataManager.CommandResultCallback> handler) throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CommandResultCallback>() {
                        @Override
                        public void onValue(DataManager.CommandResultCallback listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CommandResultCallback>() {
                        @Override
                        public void onValue(DataManager.CommandResultCallback listener) {
                            listener.onError();
                        }
                    });
                }
            }
        };
        return submit(AuthorizedCommand.create(getApplication(), getCurrentProfile(), command),
                new AuthCallbackWithListener(accessCallback, getCurrentProfile().getProfile(), this, callback));
    }

    /**
     * Checks auth and pin, then maps the result in order: cancelled, then NO_AUTH with the profile
     * read from the AuthorizedCommand, then FOLDER_ACCESS_DENIED, then statusOK, and any other
     * status as onError. The callback is not wrapped in an auth callback, so NO_AUTH reaches the
     * handler as onAuthRequired.
     */
    @Override
    public void requestFolderAccess(AccessCallBackHolder accessCallback, MailboxContext mailboxContext,
            @NonNull FolderRequest request, DataManager.ResultHandler<DataManager.FolderAccessListener> handler)
            throws AccessibilityException {
        getAccessibilityChecker().withAuth().withPin().check();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (!command.isCancelled()) {
                    if (command.getResult() instanceof NetworkCommandStatus.NO_AUTH) {
                        MailboxProfile profile = ((AuthorizedCommand) command).getMailboxContext().getProfile();
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderAccessListener>() {
                            @Override
                            public void onValue(DataManager.FolderAccessListener listener) {
                                listener.onAuthRequired(profile);
                            }
                        });
                    } else if (command.getResult() instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderAccessListener>() {
                            @Override
                            public void onValue(DataManager.FolderAccessListener listener) {
                                listener.onAccessDenied();
                            }
                        });
                    } else if (ServerStatusChecker.statusOK(command.getResult())) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderAccessListener>() {
                            @Override
                            public void onValue(DataManager.FolderAccessListener listener) {
                                listener.onSuccess();
                            }
                        });
                    } else {
                        handler.handle(new DataManager.ValueCallback2<DataManager.FolderAccessListener>() {
                            @Override
                            public void onValue(DataManager.FolderAccessListener listener) {
                                listener.onError();
                            }
                        });
                    }
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FolderAccessListener>() {
                        @Override
                        public void onValue(DataManager.FolderAccessListener listener) {
                            listener.onCancelled();
                        }
                    });
                }
            }
        };
        submit(new FolderAccessCommand(getApplication(), getCurrentProfile(), request), callback);
    }

    /**
     * Checks the account and then the filter's target folder before applying the filter.
     * onNothingApplied is used only when the status is not OK, the command reports no failures,
     * and its status is neither ERROR nor ERROR_RETRY_LIMIT_EXCEEDED. Otherwise onError gets the
     * partial results with the resolved message.
     */
    @Override
    public void applyFilter(String login, AccessCallBackHolder accessCallback, FilterParameters parameters,
            DataManager.ResultHandler<DataManager.ApplyFilterListener> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        checkFilterFolderAccess(accessCallback, parameters);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                ApplyFilterCommand command = (ApplyFilterCommand) q;
                List results = command.getResults();
                if (ServerStatusChecker.statusOK(command.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ApplyFilterListener>() {
                        @Override
                        public void onValue(DataManager.ApplyFilterListener listener) {
                            listener.onApplied(results);
                        }
                    });
                } else if (!command.hasFailures() && !(command.getResult() instanceof CommandStatus.ERROR)
                        && !(command.getResult() instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED)) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ApplyFilterListener>() {
                        @Override
                        public void onValue(DataManager.ApplyFilterListener listener) {
                            listener.onNothingApplied();
                        }
                    });
                } else {
                    String error = new ErrorMessageResolver().getMessage(command);
                    handler.handle(new DataManager.ValueCallback2<DataManager.ApplyFilterListener>() {
                        @Override
                        public void onValue(DataManager.ApplyFilterListener listener) {
                            listener.onError(results, error);
                        }
                    });
                }
            }
        };
        submit(new ApplyFilterCommand(getApplication(), mailboxContext, parameters),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Paged variant. nextToken selects the page, and a successful result hands back the next
     * token. Failures still pass the results gathered so far to onFailed.
     */
    @Override
    public void applyFilter(String login, AccessCallBackHolder accessCallback, FilterParameters parameters,
            String nextToken, DataManager.ResultHandler<DataManager.FilterActionCallback> handler)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                SearchByFilterCommand command = (SearchByFilterCommand) q;
                List results = command.getResults();
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    String token = command.getNextToken();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterActionCallback>() {
                        @Override
                        public void onValue(DataManager.FilterActionCallback listener) {
                            listener.onApplied(results, token);
                        }
                    });
                } else {
                    String error = new ErrorMessageResolver().getMessage(q);
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterActionCallback>() {
                        @Override
                        public void onValue(DataManager.FilterActionCallback listener) {
                            listener.onFailed(results, error);
                        }
                    });
                }
            }
        };
        checkFilterFolderAccess(accessCallback, parameters);
        submit(new SearchByFilterCommand(getApplication(), mailboxContext, parameters, nextToken),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Only the folder check runs here. The auth and pin part was already done by
     * getMailboxContextFor in both callers.
     */
    private void checkFilterFolderAccess(AccessCallBackHolder accessCallback, FilterParameters parameters)
            throws AccessibilityException {
        MailBoxFolder folder = getFolder(accessCallback, parameters.getMoveFolderId());
        getAccessibilityChecker().checkFolder(folder);
    }

    /**
     * No access check and no result mapping; the caller's callback receives the raw command.
     */
    @Override
    public void createFilter(FilterParameters parameters, CommandCallback callback) {
        MailboxContext mailboxContext = getCurrentProfile();
        submit(new CreateFilterCommand(getApplication(), mailboxContext, parameters), callback);
    }

    /**
     * First step of the delete-account flow. The result is mapped by AccountActionCallback.
     */
    @Override
    public void deleteAccount(AccessCallBackHolder accessCallback, String login,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        AccountActionCallback callback = new AccountActionCallback(handler);
        DeleteAccountCommand command = new DeleteAccountCommand(getApplication(),
                new DeleteAccountCommand.Params(mailboxContext));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * The phone number is read from the account's phone settings, and the token targets
     * DELETE_ACCOUNT.
     */
    @Override
    public void sendDeleteAccountToken(AccessCallBackHolder accessCallback, String login, String token,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        String phone = AccountPhoneSettingsActivity.getPhone(getApplication(), login);
        TokensSendCommand command = new TokensSendCommand(getApplication(),
                new TokensSendCommand.Params(mailboxContext, token, TokensSendCommand.Target.DELETE_ACCOUNT, phone));
        AccountActionCallback callback = new AccountActionCallback(handler);
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Same token command, aimed at CHECK_PHONE with the stored phone.
     */
    @Override
    public void requestPhoneCall(AccessCallBackHolder accessCallback, String login, String token,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        AccountActionCallback callback = new AccountActionCallback(handler);
        String phone = AccountPhoneSettingsActivity.getPhone(getApplication(), login);
        TokensSendCommand command = new TokensSendCommand(getApplication(),
                new TokensSendCommand.Params(mailboxContext, token, TokensSendCommand.Target.CHECK_PHONE, phone));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Aimed at CHANGE_PHONE with the phone passed in rather than the stored one.
     */
    @Override
    public void requestNewPhoneCall(AccessCallBackHolder accessCallback, String login, String token, String phone,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        AccountActionCallback callback = new AccountActionCallback(handler);
        TokensSendCommand command = new TokensSendCommand(getApplication(),
                new TokensSendCommand.Params(mailboxContext, token, TokensSendCommand.Target.CHANGE_PHONE, phone));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * The request command takes DeleteAccountCommand.Params, the same params as deleteAccount.
     */
    @Override
    public void requestDeleteAccount(AccessCallBackHolder accessCallback, String login,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        AccountActionCallback callback = new AccountActionCallback(handler);
        DeleteAccountRequestCommand command = new DeleteAccountRequestCommand(getApplication(),
                new DeleteAccountCommand.Params(mailboxContext));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Success requires an OK instance, and its data is read as a DeleteAccountCheckCommand.Result.
     * Any other status is converted by toRequestError.
     */
    @Override
    public void checkPhoneCode(AccessCallBackHolder accessCallback, String login, String regToken, String code,
            DataManager.ResultHandler<DataManager.SearchRequestCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CommandStatus result = (CommandStatus) q.getResult();
                if (result instanceof CommandStatus.OK) {
                    String value = ((DeleteAccountCheckCommand.Result) result.getData()).getValue();
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchRequestCallback>() {
                        @Override
                        public void onValue(DataManager.SearchRequestCallback listener) {
                            listener.onSuccess(value);
                        }
                    });
                } else {
                    RequestError error = DefaultDataManagerImpl.toRequestError(result);
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchRequestCallback>() {
                        @Override
                        public void onValue(DataManager.SearchRequestCallback listener) {
                            listener.onError(error);
                        }
                    });
                }
            }
        };
        DeleteAccountCheckCommand command = new DeleteAccountCheckCommand(getApplication(),
                new DeleteAccountConfirmCommand.Params(mailboxContext, regToken, code));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Checks run in order. An ATTEMPTS_EXCEEDED status gives attemptsExceeded whatever its data. A
     * status carrying AccountServerError.Details gives serverError with that description and code.
     * Integer data, or anything else, gives unknownError. status must be non-null, or getData
     * throws NullPointerException.
     */
    private static RequestError toRequestError(CommandStatus<?> status) {
        if (status instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            return RequestErrors.retryLimitExceeded();
        }
        if (status instanceof MailCommandStatus.ATTEMPTS_EXCEEDED) {
            return RequestErrors.attemptsExceeded();
        }
        if (status.getData() instanceof Integer) {
            return RequestErrors.unknownError();
        }
        if (status.getData() instanceof AccountServerError.Details) {
            AccountServerError.Details details = (AccountServerError.Details) status.getData();
            return RequestErrors.serverError(details.description, details.code);
        }
        return RequestErrors.unknownError();
    }

    /**
     * The flag is true when the address book is loaded or has no contacts. Example: not loaded but
     * with contacts gives false; not loaded with no contacts gives true.
     */
    @Override
    public void loadEnabledFlag(String login, DataManager.ResultHandler<DataManager.BooleanCallback> handler) {
        submit(new AddressbookStateCommand(getApplication(), login), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                AddressbookStateCommand.State result = (AddressbookStateCommand.State) ((AddressbookStateCommand) q)
                        .getResult();
                boolean state = result.isLoaded() || !result.hasContacts();
                handler.handle(new DataManager.ValueCallback2<DataManager.BooleanCallback>() {
                    @Override
                    public void onValue(DataManager.BooleanCallback listener) {
                        listener.onResult(state);
                    }
                });
            }
        });
    }

    /**
     * Change-phone request using the token from the earlier step; mapped by AccountActionCallback.
     */
    @Override
    public void requestChangePhone(AccessCallBackHolder accessCallback, String login, String regToken, String phone,
            DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        AccountActionCallback callback = new AccountActionCallback(handler);
        ChangePhoneCommand command = new ChangePhoneCommand(getApplication(),
                new ChangePhoneCommand.Params(mailboxContext, regToken, phone));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Unlike checkPhoneCode, success is judged by statusOK, and the value comes from
     * DeleteAccountVerifyCommand.Result.
     */
    @Override
    public void checkNewPhoneCode(AccessCallBackHolder accessCallback, String login, String regToken, String code,
            DataManager.ResultHandler<DataManager.SearchRequestCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CommandStatus result = (CommandStatus) q.getResult();
                if (ServerStatusChecker.statusOK(result)) {
                    String value = ((DeleteAccountVerifyCommand.Result) result.getData()).getValue();
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchRequestCallback>() {
                        @Override
                        public void onValue(DataManager.SearchRequestCallback listener) {
                            listener.onSuccess(value);
                        }
                    });
                } else {
                    RequestError error = DefaultDataManagerImpl.toRequestError(result);
                    handler.handle(new DataManager.ValueCallback2<DataManager.SearchRequestCallback>() {
                        @Override
                        public void onValue(DataManager.SearchRequestCallback listener) {
                            listener.onError(error);
                        }
                    });
                }
            }
        };
        DeleteAccountVerifyCommand command = new DeleteAccountVerifyCommand(getApplication(),
                new DeleteAccountConfirmCommand.Params(mailboxContext, regToken, code));
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * The anonymous subclass overrides onPostExecuteRequest to ignore the response body and return
     * an EmptyResult, so success carries no data. Only an OK instance counts as success.
     */
    @Override
    public void confirmDeleteAccount(AccessCallBackHolder accessCallback, String login, String first, String second,
            DataManager.ResultHandler<DataManager.ContentRequestCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        DeleteAccountConfirmCommand command = new DeleteAccountConfirmCommand(getApplication(),
                new DeleteAccountConfirmCommand.Params(mailboxContext, first, second)) {
            @Override
            protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response)
                    throws NetworkCommand.PostExecuteException {
                return createEmptyResult(response);
            }

            protected EmptyResult createEmptyResult(NetworkCommand.Response response) {
                return new EmptyResult();
            }
        };
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CommandStatus result = (CommandStatus) q.getResult();
                if (result instanceof CommandStatus.OK) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.ContentRequestCallback>() {
                        @Override
                        public void onValue(DataManager.ContentRequestCallback listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    RequestError error = DefaultDataManagerImpl.toRequestError(result);
                    handler.handle(new DataManager.ValueCallback2<DataManager.ContentRequestCallback>() {
                        @Override
                        public void onValue(DataManager.ContentRequestCallback listener) {
                            listener.onError(error);
                        }
                    });
                }
            }
        };
        submit(AuthorizedCommand.create(getApplication(), mailboxContext, command),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * setThreadsEnabled and setThreadsEnabledForced differ only in the forced flag handed to
     * updateThreadsHelper.
     */
    @Override
    public boolean setThreadsEnabled(String login, boolean enabled, HelperCallbacks.UpdateListener listener) {
        return updateThreadsHelper(login, enabled, listener, false);
    }

    @Override
    public boolean setThreadsEnabledForced(String login, boolean enabled, HelperCallbacks.UpdateListener listener) {
        return updateThreadsHelper(login, enabled, listener, true);
    }

    /**
     * Returns false and sends nothing when the stored thread preference already equals enabled.
     * Example: threads on and enabled true gives false; threads off and enabled true queues a
     * helper update and returns true.
     */
    private boolean updateThreadsHelper(String login, boolean enabled, HelperCallbacks.UpdateListener listener,
            boolean forced) {
        if (ThreadPreferenceActivity.isThreadsEnabled(getApplication(), login) != enabled) {
            BaseMailboxContext mailboxContext = new BaseMailboxContext(getProfileByLogin(login));
            HelperUpdate update = new HelperUpdate(HelperType.THREAD_HELPER.getIndex()).setEnabled(enabled);
            if (forced) {
                update.setForced();
            }
            HelperManager.from(getApplication()).update(mailboxContext, update, listener);
            return true;
        }
        return false;
    }

    @Override
    public void clearMailItems(String login) {
        submit(new ClearMailItemsDbCommand(getApplication(), login));
    }

    /**
     * On success, an offline sync is requested with an empty bundle, and then the listener hears
     * onChanged with the requested value. On failure it hears onError. callback must be non-null.
     */
    @Override
    public void syncMetaThreadOption(boolean localValue, String login, DataManager.MetaThreadOptionListener callback) {
        MetaThreadOptionCommand metaThreadCommand;
        submit(metaThreadCommand = new MetaThreadOptionCommand(getApplication(),
                new BaseMailboxContext(getProfileByLogin(login)), localValue), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (ServerStatusChecker.statusOK(metaThreadCommand.getResult())) {
                    DefaultDataManagerImpl.this.requestOfflineSync(login, new Bundle());
                    callback.onChanged(localValue);
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Cancels every scheduled sync first, then schedules one for the current profile, which may be
     * null.
     */
    @Override
    public void initialize() {
        SyncScheduler scheduler = SyncScheduler.from(getApplication());
        scheduler.cancelAll();
        scheduler.schedule(getCurrentProfile().getProfile());
    }

    /**
     * Only on OK is the account's agreement flag stored, as the string true; a failure leaves the
     * stored flag unchanged.
     */
    @Override
    public void setProfileEnabled(MailboxContext mailbox, boolean accepted) {
        submit(new UserEditCommandFactory(getApplication(), mailbox).createPrivacyAgreementCommand(accepted),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand command) {
                        if (command.getResult() instanceof CommandStatus.OK) {
                            Account account = new Account(mailbox.getProfile().getLogin(), "aol.mail.login.app");
                            Authenticator.getAccountManager(DefaultDataManagerImpl.this.getApplication())
                                    .setUserData(account, "is_synced_account_acceptance_privacy_agreement",
                                            Boolean.toString(true));
                        }
                    }
                });
    }

    @Override
    public boolean isActiveAccount(String email) {
        return BaseMailboxContext.isAuthorizedLogin(getApplication(), email);
    }

    /**
     * Writes the string false to the agreement flag of every profile.
     */
    @Override
    public void resetPrivacyAgreementAcceptance() {
        AccountManagerWrapper accountManager = Authenticator.getAccountManager(getApplication());
        for (MailboxProfile profile : getProfiles()) {
            accountManager.setUserData(new Account(profile.getLogin(), "aol.mail.login.app"),
                    "is_synced_account_acceptance_privacy_agreement", Boolean.toString(false));
        }
    }

    /**
     * Stored as epoch milliseconds; date must be non-null.
     */
    @Override
    public void setPrivacyPolicyDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putLong("privacy_policy_acceptance_date", date.getTime()).apply();
    }

    @Override
    @Nullable
    public Date getPrivacyPolicyDate() {
        return getPrivacyPolicyAcceptanceDate(getApplication());
    }

    /**
     * These two preferences are app-wide in the default SharedPreferences, unlike the per-account
     * newsletter values kept in AccountManager user data. Both default to false.
     */
    @Override
    public void setNewslettersCheckboxShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putBoolean("was_shown_receive_newslatters_checkbox", shown).apply();
    }

    @Override
    public boolean isNewslettersCheckboxShown() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean("was_shown_receive_newslatters_checkbox", false);
    }

    @Override
    public void setNewslettersAccepted(boolean accepted) {
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putBoolean("is_accept_receive_newslatters", accepted).apply();
    }

    @Override
    public boolean isNewslettersAccepted() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean("is_accept_receive_newslatters", false);
    }

    /**
     * Boolean.parseBoolean treats a missing value (null) as false, and the other user-data readers
     * below behave the same way.
     */
    @Override
    public boolean isNewsletterAccepted(String email) {
        Account account = new Account(email, "aol.mail.login.app");
        return Boolean.parseBoolean(Authenticator.getAccountManager(getApplication())
                .getUserData(account, "accept_receive_newsletter"));
    }

    /**
     * Writes under the accept_receive_newsletter key, which is the one isNewsletterAccepted reads.
     */
    @Override
    public void setLoginEnabled(String email, boolean accepted) {
        Account account = new Account(email, "aol.mail.login.app");
        Authenticator.getAccountManager(getApplication()).setUserData(account, "accept_receive_newsletter",
                Boolean.toString(accepted));
    }

    @Override
    public boolean wasNewsletterSelected(String email) {
        Account account = new Account(email, "aol.mail.login.app");
        return Boolean.parseBoolean(Authenticator.getAccountManager(getApplication())
                .getUserData(account, "was_selected_receive_newsletters"));
    }

    /**
     * Reads the flag written by setProfileEnabled and resetPrivacyAgreementAcceptance.
     */
    @Override
    public boolean isAgreementAccepted(String email) {
        Account account = new Account(email, "aol.mail.login.app");
        return Boolean.parseBoolean(Authenticator.getAccountManager(getApplication())
                .getUserData(account, "is_synced_account_acceptance_privacy_agreement"));
    }

    /**
     * The first account of the app, or null when there is none.
     */
    @Nullable
    public MailboxProfile collectLogins() {
        List<MailboxProfile> profiles = getProfiles();
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Both checks require a valid account in AccountManager plus a feature flag for the login:
     * ACCOUNT_ALLOWED here, PROFILE_SYNCED in isProfileSynced.
     */
    @Override
    public boolean isProfileActive(MailboxProfile profile) {
        return profile.isValid(Authenticator.getAccountManager(getApplication()))
                && isFeatureSupportedForAccount(profile.getLogin(), MailFeature.ACCOUNT_ALLOWED);
    }

    @Override
    public boolean isProfileSynced(MailboxProfile profile) {
        return profile.isValid(Authenticator.getAccountManager(getApplication()))
                && isFeatureSupportedForAccount(profile.getLogin(), MailFeature.PROFILE_SYNCED);
    }

    @Override
    public void setNewslettersSelected(String email, boolean selected) {
        Account account = new Account(email, "aol.mail.login.app");
        Authenticator.getAccountManager(getApplication()).setUserData(account, "was_selected_receive_newsletters",
                Boolean.toString(selected));
    }

    /**
     * A null value from the select is reported as onNotFound, and a non-null one as onLoaded.
     */
    @Override
    public void loadDraft(long messageId, DataManager.ResultHandler<DataManager.SendParamsCallback> handler) {
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                SendMessagePersistParamsImpl params = (SendMessagePersistParamsImpl) ((DatabaseCommand.Result)
                        ((SelectSendMessagePersistParamsById) command).getResult()).getValue();
                if (params != null) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SendParamsCallback>() {
                        @Override
                        public void onValue(DataManager.SendParamsCallback listener) {
                            listener.onLoaded(params);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.SendParamsCallback>() {
                        @Override
                        public void onValue(DataManager.SendParamsCallback listener) {
                            listener.onNotFound();
                        }
                    });
                }
            }
        };
        submit(new SelectSendMessagePersistParamsById(getApplication(), Long.valueOf(messageId)), callback);
    }

    /**
     * ResultObservable adapts the submitted command into an observable of its list result.
     */
    @Override
    public CommandObservable<List<SendMessagePersistParamsImpl>> getOutdatedMessages() {
        return new ResultObservable<>(submit(new SelectOutdatedSendingMessagesForNotification(getApplication())));
    }

    @Override
    public void addProfileListener(DataManager.ProfileChangeCallback listener) {
        profileListeners.add(listener);
    }

    @Override
    public void removeProfileListener(DataManager.ProfileChangeCallback listener) {
        profileListeners.remove(listener);
    }

    @Override
    public void addRefreshListener(DataManager.RefreshCallback listener) {
        sessionListeners.add(listener);
    }

    @Override
    public void removeRefreshListener(DataManager.RefreshCallback listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Zeroes the last refresh time, then calls every refresh listener synchronously on the
     * caller's thread.
     */
    @Override
    public void resetSession() {
        setLastRefreshTime(0L);
        notifySessionListeners();
    }

    private void notifySessionListeners() {
        for (DataManager.RefreshCallback listener : sessionListeners) {
            listener.onRefresh();
        }
    }

    private void notifyProfileAdded(@NonNull MailboxProfile profile) {
        for (DataManager.ProfileChangeCallback listener : profileListeners) {
            listener.onProfileAdded(profile);
        }
    }

    private void notifyProfileRemoved(@NonNull MailboxProfile profile) {
        for (DataManager.ProfileChangeCallback listener : profileListeners) {
            listener.onProfileRemoved(profile);
        }
    }

    @Override
    public AccountManagerPinStorage getPinManager() {
        return pinManager;
    }

    /**
     * The server update is built by createLoginEnabledCommand and runs inside UserEditFlowCommand.
     * statusOK gives onSuccess; anything else gives onError.
     */
    @Override
    public void changeNewsletterSubscription(AccessCallBackHolder accessCallback, String login, boolean enabled,
            DataManager.ResultHandler<DataManager.CompletionCallback> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        UserEditCommand serverCommand = new UserEditCommandFactory(getApplication(), mailboxContext)
                .createLoginEnabledCommand(enabled);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CompletionCallback>() {
                        @Override
                        public void onValue(DataManager.CompletionCallback listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.CompletionCallback>() {
                        @Override
                        public void onValue(DataManager.CompletionCallback listener) {
                            listener.onError();
                        }
                    });
                }
            }
        };
        submit(new UserEditFlowCommand(getApplication(), mailboxContext, serverCommand),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Same shape as changeNewsletterSubscription, using the auto-sync command.
     */
    @Override
    public void setAutoSync(AccessCallBackHolder accessCallback, String login, boolean autoSync,
            DataManager.ResultHandler<DataManager.AutoSyncListener> handler) throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContextFor(login);
        UserEditCommand serverCommand = new UserEditCommandFactory(getApplication(), mailboxContext)
                .createAutoSyncCommand(autoSync);
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AutoSyncListener>() {
                        @Override
                        public void onValue(DataManager.AutoSyncListener listener) {
                            listener.onSuccess();
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AutoSyncListener>() {
                        @Override
                        public void onValue(DataManager.AutoSyncListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        };
        submit(new UserEditFlowCommand(getApplication(), mailboxContext, serverCommand),
                new CheckedAuthCallback(accessCallback, mailboxContext.getProfile(), this, callback));
    }

    /**
     * Reads senders from the current context's active folder, which clearFolder may have changed.
     * No access check runs here, but the checked callback filters out cancelled commands.
     */
    @Override
    public void loadUniqueSenders(AccessCallBackHolder accessCallback, List<String> emails, List<String> contactTypes,
            DataManager.ResultHandler<DataManager.SendersListener> handler) {
        MailboxContext mailboxContext = getCurrentProfile();
        String login = mailboxContext.getProfile().getLogin();
        long folderId = mailboxContext.getActiveFolderId();
        submit(new GetUniqueSendersByIdsDbCmd(getApplication(),
                        new GetUniqueSendersByIdsDbCmd.Params(login, folderId, emails, contactTypes)),
                createCallback(accessCallback, new UniqueSendersCallback(handler), getCurrentProfile()));
    }

    /**
     * The count is mapped by RemoveCountCallback, and markAsRead is passed to the command as it
     * is.
     */
    @Override
    public void countMessagesForRemove(AccessCallBackHolder accessCallback, List<String> emails, List<String> contactTypes,
            boolean markAsRead, DataManager.ResultHandler<DataManager.RemoveCountListener> handler)
            throws AccessibilityException {
        submit(new CountMessagesForRemoveCommand(getApplication(), getCurrentProfile(), emails, contactTypes, markAsRead),
                createCallback(accessCallback, new RemoveCountCallback(handler), getCurrentProfile()));
    }

    /**
     * MarkSendersCallback starts an urgent offline sync on success and shows an error message on
     * failure.
     */
    @Override
    public void markSenders(List<String> uids, List<String> emails, boolean important) {
        submit(new MarkSendersCommand(getApplication(), getCurrentProfile(), uids, emails, important),
                new MarkSendersCallback(getApplication()));
    }

    /**
     * Searches the database list from getAllProfiles, so it blocks like that method. login must be
     * non-null.
     */
    @Override
    public MailboxProfile findProfile(String login) {
        for (MailboxProfile profile : getAllProfiles()) {
            if (login.equals(profile.getLogin())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread until the database command finishes, so it must not be called
     * where blocking is forbidden. A failed result, or an interrupt or execution exception, yields
     * a new empty list.
     */
    @Override
    public List<MailboxProfile> getAllProfiles() {
        Arbiter arbiter = Arbiter.from(getApplication());
        LoadAccountsInMailCacheCmd cmd = new LoadAccountsInMailCacheCmd(getApplication());
        try {
            DatabaseCommand.Result<MailboxProfile, String> result = (DatabaseCommand.Result) cmd.execute(arbiter).get();
            if (!result.isFailed()) {
                return result.getList();
            }
        } catch (InterruptedException | ExecutionException e) {
            log.e(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * Each call makes a fresh context for login and checks auth and pin, throwing
     * AccessibilityException before the caller submits anything.
     */
    private MailboxContext getMailboxContextFor(String login) throws AccessibilityException {
        BaseMailboxContext mailboxContext = new BaseMailboxContext(getProfileByLogin(login));
        new MailboxAccessChecker(getApplication(), mailboxContext, this).withAuth().withPin().check();
        return mailboxContext;
    }

    /**
     * Only a status that passes statusOK reaches the handler, with the data read as a String.
     */
    @Override
    public void loadValue(DataManager.ResultHandler<DataManager.NameCallback> handler) {
        submit(new LoadValueCommand(getApplication()), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    String value = (String) ((CommandStatus) q.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.NameCallback>() {
                        @Override
                        public void onValue(DataManager.NameCallback listener) {
                            listener.onValue(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Public entry that forwards with an empty bundle, so no sync type or folder extra is added.
     */
    public void requestOfflineSync(String login) {
        requestOfflineSync(login, new Bundle());
    }

    /**
     * Adds the sync type and the current folder to the caller's bundle, which is changed in place.
     * Example: common mail sync off and threads mode on gives sync_type_threads; common mail sync
     * on gives sync_type_common_mail whatever the mode.
     */
    public void requestSyncOfflineData(String login, Bundle options) {
        log.d("requestSyncOfflineData login=" + login);
        options.putString("sync_type_extra",
                !isCommonMailSync() ? BaseSettingsActivity.isThreadsMode(getApplication()) ? "sync_type_threads"
                        : "sync_type_messages"
                        : "sync_type_common_mail");
        options.putLong("sync_folder_extra", getCurrentFolderId());
        requestOfflineSync(login, options);
    }

    private boolean isCommonMailSync() {
        return ConfigurationRepository.from(getApplication()).getConfiguration().isCommonMailSyncEnabled();
    }

    /**
     * Marks the request forced and expedited, for the offline authority of this login's account.
     */
    private void requestOfflineSync(String login, Bundle options) {
        Account account = new Account(login, "aol.mail.login.app");
        options.putBoolean("force", true);
        options.putBoolean("expedited", true);
        requestSync(account, "aol.mail.login.app.offline", options);
    }

    @Override
    public AdsManager getAdsManager() {
        return adsManager;
    }

    @Override
    public MailActions getMailActions() {
        return mailActions;
    }

    @Override
    public ThreadActions getThreadActions() {
        return threadActions;
    }

    /**
     * Saves a credential with the login and no password, and disables auto sign-in, through the
     * credentials API of Google Play services.
     */
    private void initSmartLock(MailboxContext mailboxContext) {
        String login = mailboxContext.getProfile().getLogin();
        Credential credential = new Credential.Builder(login).setPassword(null).build();
        SmartLockLogoutCallback connectionCallbacks = new SmartLockLogoutCallback();
        GoogleApiClient apiClient = new GoogleApiClient.Builder(getApplication())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionCallbacks)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Set after build() and before connect(), so onConnected finds both fields in place.
        connectionCallbacks.apiClient = apiClient;
        connectionCallbacks.credential = credential;
        apiClient.connect();
    }

    @Override
    public CacheController getCommandFactory() {
        return cacheController;
    }

    /**
     * The BlockingCommand is submitted before the provider's command is observed. It is released
     * on the main thread when that command completes or fails.
     */
    @Override
    public <T> void runCommand(DataManager.CommandProvider<T> provider) {
        BlockingCommand blockingCommand = new BlockingCommand();
        submit(blockingCommand);
        provider.getCommand().observe(CommandExecutors.mainThread(), new CommandObserver<T>() {
            @Override
            public void onComplete() {
                blockingCommand.release();
            }

            @Override
            public void onError(Exception exception) {
                blockingCommand.release();
                super.onError(exception);
            }
        });
    }

    /**
     * Downloads and saves the image for login. statusOK gives the saved File; anything else gives
     * onFailed.
     */
    @Override
    public void loadImage(String url, String extension, String login,
            DataManager.ResultHandler<DataManager.FileSaveCallback> handler) {
        LoadImageCommand.Params params = new LoadImageCommand.Params.Builder(url).withExtension(extension)
                .build(getApplication());
        SaveImageCommand.Params paramsWrapper = new SaveImageCommand.Params(params, login);
        submit(new SaveImageCommand(getApplication(), paramsWrapper), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    File file = (File) ((CommandStatus) q.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FileSaveCallback>() {
                        @Override
                        public void onValue(DataManager.FileSaveCallback listener) {
                            listener.onSaved(file);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FileSaveCallback>() {
                        @Override
                        public void onValue(DataManager.FileSaveCallback listener) {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Always calls onLoaded; a non-OK status becomes an empty list.
     */
    @Override
    public void loadEmails(String query, DataManager.ResultHandler<DataManager.EmailListCallback> handler) {
        submit(new SearchEmailsCommand(getApplication(), getCurrentProfile(), query), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                List emails = result instanceof CommandStatus.OK ? (List) ((CommandStatus.OK) result).getData()
                        : new ArrayList<>();
                handler.handle(new DataManager.ValueCallback2<DataManager.EmailListCallback>() {
                    @Override
                    public void onValue(DataManager.EmailListCallback listener) {
                        listener.onLoaded(emails);
                    }
                });
            }
        });
    }

    /**
     * Queues a CHANGE_MAIL_FOLDER_MOVE sync action for one folder with the target id 500002. The
     * handler hears onCompleted whatever the command returned.
     */
    @Override
    public void moveFolderToRoot(MailBoxFolder folder, DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                        .create(getApplication(), getCurrentProfile(),
                                MoveFoldersParams.create(Collections.singletonList(folder), 500002L)),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand command) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                            @Override
                            public void onValue(DataManager.CompletedCallback listener) {
                                listener.onCompleted();
                            }
                        });
                    }
                });
    }

    /**
     * Queues a mark action with UNREAD_UNSET for one folder. The handler completes regardless of
     * the outcome.
     */
    @Override
    public void markFolder(MailBoxFolder folder, DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory()
                        .create(getApplication(), getCurrentProfile(),
                                MarkFoldersParams.create(Collections.singletonList(folder), MarkOperation.UNREAD_UNSET)),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand command) {
                        handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                            @Override
                            public void onValue(DataManager.CompletedCallback listener) {
                                listener.onCompleted();
                            }
                        });
                    }
                });
    }

    /**
     * Starts from a copy of the prepared scripts, so the shared list is untouched. With no asset
     * names, the handler runs synchronously before return. Otherwise the asset scripts are
     * appended after the prepared ones, and the handler runs when loading completes. The wrapper
     * reads scripts only when invoked, so it sees the appended entries.
     */
    @Override
    public void appendScript(@NonNull String contentHtml, @NonNull DataManager.ResultHandler<DataManager.SingleStringCallback> handler) {
        List scripts = new ArrayList<>(MessageRenderJsBridge.getPreparedScripts());
        DataManager.ValueCallback2 wrapper = new DataManager.ValueCallback2<DataManager.SingleStringCallback>() {
            @Override
            public void onValue(DataManager.SingleStringCallback listener) {
                listener.onValue(DefaultDataManagerImpl.this.injectScripts(contentHtml, scripts));
            }
        };
        List<String> assetsNamesWithScripts = MessageRenderJsBridge.getAssetsNamesWithScripts();
        if (assetsNamesWithScripts.isEmpty()) {
            handler.handle(wrapper);
            return;
        }
        submit(new LoadAssetScriptsCommand(getApplication(), assetsNamesWithScripts), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                scripts.addAll((List) q.getResult());
                handler.handle(wrapper);
            }
        });
    }

    /**
     * Every occurrence of the head closing tag gets each script inserted right after it, so later
     * scripts land before earlier ones. Example: scripts A then B give the closing tag, then
     * script B, then script A. HTML without that tag comes back unchanged.
     */
    private String injectScripts(@NonNull String contentHtml, @NonNull List<String> scripts) {
        for (String script : scripts) {
            contentHtml = contentHtml.replace("</head>",
                    "</head><script type=\"text/javascript\">" + script + "</script>");
        }
        return contentHtml;
    }

    /**
     * Passes the command's list result straight to onLoaded, without a status check.
     */
    @Override
    public void loadAssetScripts(@NonNull List<String> namesWithScripts,
            @NonNull DataManager.ResultHandler<DataManager.EmailsCallback> handler) {
        submit(new LoadAssetScriptsCommand(getApplication(), namesWithScripts), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                List result = (List) q.getResult();
                handler.handle(new DataManager.ValueCallback2<DataManager.EmailsCallback>() {
                    @Override
                    public void onValue(DataManager.EmailsCallback listener) {
                        listener.onLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * Uses getMailboxContext rather than getCurrentProfile. Only a status that passes statusOK
     * reaches the handler.
     */
    @Override
    public void loadSmartReplies(@NonNull String messageId,
            @NonNull DataManager.ResultHandler<DataManager.EmailsCallback> handler) {
        MailboxContext mailboxContext = getMailboxContext();
        ServerCommandGroup group = new ServerCommandGroup(getApplication(), mailboxContext, SmartRepliesRequest.class);
        group.addCommand(new SmartRepliesRequest(getApplication(), new SmartRepliesRequest.Params(mailboxContext, messageId)));
        submit(group, new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    final List<String> replies = (List<String>) ((CommandStatus.OK<?>) q.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.EmailsCallback>() {
                        @Override
                        public void onValue(DataManager.EmailsCallback listener) {
                            listener.onLoaded(replies);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null result gives null parameters; a non-null result is read as the item of a database
     * result.
     */
    @Override
    public void loadAdvertisingParams(DataManager.ResultHandler<DataManager.AdvertisingParamsCallback> handler) {
        submit(new GetAdsParametersCommand(getApplication()), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                AdvertisingParameters params = result != null
                        ? (AdvertisingParameters) ((DatabaseCommand.Result) result).getItem() : null;
                handler.handle(new DataManager.ValueCallback2<DataManager.AdvertisingParamsCallback>() {
                    @Override
                    public void onValue(DataManager.AdvertisingParamsCallback listener) {
                        listener.onLoaded(params);
                    }
                });
            }
        });
    }

    /**
     * A successful select passes its list to onLoaded; a failed one gives onEmpty.
     */
    @Override
    public void loadAttachMoney(int messageContentId, DataManager.ResultHandler<DataManager.AttachMoneyCallback> handler) {
        submit(new SelectAttachMoneyByMessageContent(getApplication(), Integer.valueOf(messageContentId)),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand q) {
                        if (DatabaseResults.isSuccessful(q.getResult())) {
                            List result = ((DatabaseCommand.Result) q.getResult()).getList();
                            handler.handle(new DataManager.ValueCallback2<DataManager.AttachMoneyCallback>() {
                                @Override
                                public void onValue(DataManager.AttachMoneyCallback listener) {
                                    listener.onLoaded(result);
                                }
                            });
                        } else {
                            handler.handle(new DataManager.ValueCallback2<DataManager.AttachMoneyCallback>() {
                                @Override
                                public void onValue(DataManager.AttachMoneyCallback listener) {
                                    listener.onEmpty();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fire-and-forget sync through a fresh context for the given account.
     */
    @Override
    public void loadAttachMoney(String messageId, String account) {
        // No attachment named: the states of all the mail's transfers.
        submit(new AttachMoneySyncCommand(getApplication(), new BaseMailboxContext(getProfileByLogin(account)), messageId, null));
    }

    /**
     * The archive name embeds the current local time, formatted with Locale.US so the digits stay
     * ASCII, as debug_information_yyyy_MM_dd_HH_mm_ss.zip. A cancelled or non-OK run gives
     * onFailed.
     */
    @Override
    public CancelableCommand createDebugArchive(DataManager.ResultHandler<DataManager.DebugInfoCallback> handler) {
        String archiveName = "debug_information_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".zip";
        return submit(new CreateDebugArchiveCommand(getApplication(), archiveName), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (!q.isCancelled() && q.getResult() instanceof CommandStatus.OK) {
                    File result = (File) ((CommandStatus) q.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.DebugInfoCallback>() {
                        @Override
                        public void onValue(DataManager.DebugInfoCallback listener) {
                            listener.onCollected(result);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.DebugInfoCallback>() {
                        @Override
                        public void onValue(DataManager.DebugInfoCallback listener) {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Success also requires the completed command to be the wrapper around GetFilterCommand.
     */
    @Override
    public void loadFilter(String login, String id, DataManager.ResultHandler<DataManager.FilterCallback> handler) {
        AccountItemParams params = new AccountItemParams<>(id, login);
        submit(DatabaseCommandWrapper.wrap(new GetFilterCommand(getApplication(), params)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (q instanceof DatabaseCommandWrapper
                        && ((DatabaseCommandWrapper) q).getCommandClass().equals(GetFilterCommand.class)
                        && DatabaseResults.isSuccessful(q.getResult())) {
                    Filter result = (Filter) ((DatabaseCommand.Result) q.getResult()).getItem();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterCallback>() {
                        @Override
                        public void onValue(DataManager.FilterCallback listener) {
                            listener.onLoaded(result);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterCallback>() {
                        @Override
                        public void onValue(DataManager.FilterCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike loadFilter, success depends only on the database result.
     */
    @Override
    public void loadFilterList(String login, DataManager.ResultHandler<DataManager.FiltersListener> handler) {
        submit(DatabaseCommandWrapper.wrap(new GetFiltersCommand(getApplication(), login)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (DatabaseResults.isSuccessful(q.getResult())) {
                    List result = ((DatabaseCommand.Result) q.getResult()).getList();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FiltersListener>() {
                        @Override
                        public void onValue(DataManager.FiltersListener listener) {
                            listener.onLoaded(result);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FiltersListener>() {
                        @Override
                        public void onValue(DataManager.FiltersListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Folders are ordered by the index column. As in loadFilter, the wrapper's inner command class
     * must match for success.
     */
    @Override
    public void loadFolderListByAccount(String login, DataManager.ResultHandler<DataManager.FoldersListener> handler) {
        submit(DatabaseCommandWrapper.wrap(new LoadFolderOrdered(getApplication(), login, "index")),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand q) {
                        if (q instanceof DatabaseCommandWrapper
                                && ((DatabaseCommandWrapper) q).getCommandClass().equals(LoadFolderOrdered.class)
                                && DatabaseResults.isSuccessful(q.getResult())) {
                            List result = ((DatabaseCommand.Result) q.getResult()).getList();
                            handler.handle(new DataManager.ValueCallback2<DataManager.FoldersListener>() {
                                @Override
                                public void onValue(DataManager.FoldersListener listener) {
                                    listener.onLoaded(result);
                                }
                            });
                        } else {
                            handler.handle(new DataManager.ValueCallback2<DataManager.FoldersListener>() {
                                @Override
                                public void onValue(DataManager.FoldersListener listener) {
                                    listener.onError();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * sourceFile must have a parent directory; otherwise getParentFile() returns null and the call
     * throws NullPointerException. A failed copy calls onFinished rather than an error listener.
     */
    @Override
    public void copyFile(File sourceFile, File destinationFile, DataManager.ResultHandler<DataManager.FileDownloadCallback> handler) {
        CopyAttachmentCommand.Params params = new CopyAttachmentCommand.Params(sourceFile.getName(),
                sourceFile.getParentFile().getAbsolutePath(), destinationFile);
        CopyAttachmentCommand command = new CopyAttachmentCommand(getApplication(), params);
        submit(new CopyFileFlow(command), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                CommandStatus status = (CommandStatus) q.getResult();
                if (ServerStatusChecker.statusOK(status)) {
                    File result = (File) status.getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FileDownloadCallback>() {
                        @Override
                        public void onValue(DataManager.FileDownloadCallback listener) {
                            listener.onDownloaded(result);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FileDownloadCallback>() {
                        @Override
                        public void onValue(DataManager.FileDownloadCallback listener) {
                            listener.onFinished();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fire-and-forget. The command gets the current profile context along with the given login and
     * password.
     */
    @Override
    public void storeCredentials(String login, String password) {
        submit(new StoreCredentialsCommand(getApplication(), getCurrentProfile(), login, password));
    }

    @Override
    public void deleteFile(File file) {
        submit(new DeleteFilesCommand(Collections.singletonList(file)));
    }

    /**
     * Reads the configuration at call time, so later configuration changes need another call.
     */
    @Override
    public void applyConfiguration() {
        Configuration configuration = Locator.from(getApplication()).locate(ConfigurationRepository.class)
                .getConfiguration();
        submit(new ApplyConfigurationCommand(getApplication(), configuration));
    }

    /**
     * This method and sendAdsStatistic both complete the handler whatever their command returned.
     */
    @Override
    public void reportBannerShown(AdvertisingBanner advertisingBanner,
            DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(new SendBannerStatisticCommand(getApplication(), advertisingBanner), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                    @Override
                    public void onValue(DataManager.CompletedCallback listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public void sendAdsStatistic(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls,
            DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(InsertAdvertisingUrlCommand.create(getApplication(), urls, actionType), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                    @Override
                    public void onValue(DataManager.CompletedCallback listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * The command result is passed on as a raw List without a status check, as in loadThumbnails.
     */
    @Override
    public void loadThumbnailsByIds(ThumbnailIds ids, DataManager.ResultHandler<DataManager.ThumbnailsListener> handler) {
        submit(new LoadThumbnailsCommand(ids), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                List result = (List) command.getResult();
                handler.handle(new DataManager.ValueCallback2<DataManager.ThumbnailsListener>() {
                    @Override
                    public void onValue(DataManager.ThumbnailsListener listener) {
                        listener.onLoaded(result);
                    }
                });
            }
        });
    }

    @Override
    public void loadThumbnails(int messageId, ThumbnailSource thumbnailSource,
            DataManager.ResultHandler<DataManager.FileThumbnailsListener> handler) {
        submit(new LoadFileThumbnailsCommand(Integer.valueOf(messageId), thumbnailSource), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                ArrayList result = (ArrayList) command.getResult();
                handler.handle(new DataManager.ValueCallback2<DataManager.FileThumbnailsListener>() {
                    @Override
                    public void onValue(DataManager.FileThumbnailsListener listener) {
                        listener.onLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * Selects the HTML content of a message body for the current login. Only a successful select
     * reaches the handler.
     */
    @Override
    public void loadMessageBody(String messageBodyId, DataManager.ResultHandler<DataManager.MessageBodyListener> handler) {
        SelectMailContent.Params params = new SelectMailContent.Params(messageBodyId, getCurrentLogin(),
                SelectMailContent.ContentType.HTML);
        submit(new SelectMailContent(getApplication(), params), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                if (DatabaseResults.isSuccessful(q.getResult())) {
                    MailMessageContent content = (MailMessageContent) ((DatabaseCommand.Result) q.getResult())
                            .getItem();
                    handler.handle(new DataManager.ValueCallback2<DataManager.MessageBodyListener>() {
                        @Override
                        public void onValue(DataManager.MessageBodyListener listener) {
                            listener.onLoaded(content);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null command result passes null to onSectionsLoaded.
     */
    @Override
    public void resolveItems(List<AppwallSection> items, DataManager.ResultHandler<AppwallManager.SectionsCallback> handler) {
        submit(new LoadMyTargetAdsCommand(getApplication(), items), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                List resultItems = result != null ? (List) result : null;
                handler.handle(new DataManager.ValueCallback2<AppwallManager.SectionsCallback>() {
                    @Override
                    public void onValue(AppwallManager.SectionsCallback listener) {
                        listener.onSectionsLoaded(resultItems);
                    }
                });
            }
        });
    }

    /**
     * Runs CompleteSyncCommand and reports onCompleted regardless of the result.
     */
    @Override
    public void clearCookies(DataManager.ResultHandler<DataManager.CompletedCallback> handler) {
        submit(new CompleteSyncCommand(getApplication()), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                handler.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
                    @Override
                    public void onValue(DataManager.CompletedCallback listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Whatever the update returned, the item URI push_filter_item/<id> is announced and push
     * settings are resent for all accounts. getId() must hold a Long, or the cast throws.
     */
    @Override
    public void setPushFilterActive(PushFilter filter, boolean active) {
        submit(new MarkPushFilterItemDbCommand(getApplication(), new MarkPushFilterDbCommand.Params(filter, active)),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand command) {
                        Uri uri = PushFilterEntity.CONTENT_URI.buildUpon().appendPath("push_filter_item")
                                .appendEncodedPath(((Long) filter.getId()).toString()).build();
                        DefaultDataManagerImpl.this.notifyResourceChanged(uri);
                        SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApplication());
                    }
                });
    }

    /**
     * Same as setPushFilterActive but for the group table, using push_filter_group/<id>.
     */
    @Override
    public void setPushFilterEnabled(PushFilter filter, boolean enabled) {
        submit(new MarkGroupPushFilterDbCommand(getApplication(), new MarkPushFilterDbCommand.Params(filter, enabled)),
                new CommandCallback() {
                    @Override
                    public void onCommandCompleted(MailCommand command) {
                        Uri uri = PushGroupFilterEntity.CONTENT_URI.buildUpon().appendPath("push_filter_group")
                                .appendEncodedPath(((Long) filter.getId()).toString()).build();
                        DefaultDataManagerImpl.this.notifyResourceChanged(uri);
                        SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApplication());
                    }
                });
    }

    /**
     * This method and the two after it queue sync actions for the current profile without
     * callbacks.
     */
    @Override
    public void dropMailCategory(String mailId, boolean keepDroppedEmailsIds) {
        submit(SyncActionType.DROP_MAIL_CATEGORY.getAddActionsFactory().create(getApplication(), getCurrentProfile(),
                new DropCategoryParams(keepDroppedEmailsIds, mailId)));
    }

    @Override
    public void changeMetaThread(long syncDate, String mailId, boolean keepChangedEmailsIds) {
        submit(SyncActionType.CHANGE_MAIL_META_THREAD.getAddActionsFactory().create(getApplication(),
                getCurrentProfile(), new MetaThreadParams(syncDate, mailId, keepChangedEmailsIds)));
    }

    @Override
    public void setTransactionCategory(MailItemTransactionCategory category, String mailId,
            boolean keepChangedEmailsIds) {
        submit(SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY.getAddActionsFactory().create(getApplication(),
                getCurrentProfile(), new TransactionCategoryParams(category, keepChangedEmailsIds, mailId)));
    }

    /**
     * A successful load passes the FilterAccessor from getValue; otherwise the handler gets
     * onError.
     */
    @Override
    public void loadFilterAccessor(DataManager.ResultHandler<DataManager.FilterAccessorCallback> handler) {
        submit(new LoadFiltersDbCommand(getApplication()), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (DatabaseResults.isSuccessful(command.getResult())) {
                    FilterAccessor accessor = (FilterAccessor) ((DatabaseCommand.Result) command.getResult()).getValue();
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterAccessorCallback>() {
                        @Override
                        public void onValue(DataManager.FilterAccessorCallback listener) {
                            listener.onSuccess(accessor);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.FilterAccessorCallback>() {
                        @Override
                        public void onValue(DataManager.FilterAccessorCallback listener) {
                            listener.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * OK gives the AdvertisingResult; ADS_POST_EXECUTE_ERROR gives onEmpty; other failures reach
     * no listener.
     */
    @Override
    public void sendAdvertisingStatistic(AdvertisingContentInfo info,
            DataManager.ResultHandler<DataManager.AdvertisingStatisticCallback> handler) {
        submit(AdsCommandWrapper.wrap(new LoadAdsContentCommand(getApplication(), info)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                if (ServerStatusChecker.statusOK(q.getResult())) {
                    AdvertisingResult advertisingResult = (AdvertisingResult) ((CommandStatus.OK) result).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.AdvertisingStatisticCallback>() {
                        @Override
                        public void onValue(DataManager.AdvertisingStatisticCallback listener) {
                            listener.onLoaded(advertisingResult);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ADS_POST_EXECUTE_ERROR) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AdvertisingStatisticCallback>() {
                        @Override
                        public void onValue(DataManager.AdvertisingStatisticCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        });
    }

    /**
     * extractResult returns null for any failed or empty select, and that becomes onEmpty.
     */
    @Override
    public void loadAdvertisingContent(AdvertisingContentInfo info,
            DataManager.ResultHandler<DataManager.AdvertisingContentCallback> handler) {
        submit(info.acceptVisitor(new SelectAdvertisingCommandVisitor(getApplication())), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                AdvertisingContent content = (AdvertisingContent) DefaultDataManagerImpl.this.extractResult(command);
                if (content != null) {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AdvertisingContentCallback>() {
                        @Override
                        public void onValue(DataManager.AdvertisingContentCallback listener) {
                            listener.onLoaded(content);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AdvertisingContentCallback>() {
                        @Override
                        public void onValue(DataManager.AdvertisingContentCallback listener) {
                            listener.onEmpty();
                        }
                    });
                }
            }
        });
    }

    /**
     * A cancelled run gives onCancelled. Otherwise the result is read as AttachScalesData without
     * a status check.
     */
    @Override
    public CancelableCommand calcAttachSizes(ArrayList<MailAttacheEntry> contents,
            DataManager.ResultHandler<DataManager.AttachSizesListener> handler) {
        return submit(new CalcImageAttachSizes(getApplication(), getCurrentProfile(), contents), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand command) {
                if (!command.isCancelled()) {
                    CalcImageAttachSizes.AttachScalesData data =
                            (CalcImageAttachSizes.AttachScalesData) command.getResult();
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachSizesListener>() {
                        @Override
                        public void onValue(DataManager.AttachSizesListener listener) {
                            listener.onCalculated(data);
                        }
                    });
                } else {
                    handler.handle(new DataManager.ValueCallback2<DataManager.AttachSizesListener>() {
                        @Override
                        public void onValue(DataManager.AttachSizesListener listener) {
                            listener.onCancelled();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updateFolder(MailBoxFolder folder) {
        submit(new UpdateFolderCommand(getApplication(), folder));
    }

    /**
     * The listener hears only success; a failed insert produces no call.
     */
    @Override
    public void sendPongUrl(String url, DataManager.PongUrlListener listener) {
        submit(new InsertPongUrlCommand(getApplication(), new PongUrl(url)), new CommandCallback() {
            @Override
            public void onCommandCompleted(MailCommand q) {
                Object result = q.getResult();
                if (q instanceof InsertPongUrlCommand && DatabaseResults.isSuccessful(result)) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Unchecked generic cast: the type the caller expects must match the item type, or a
     * ClassCastException surfaces at the caller. Returns null for non-database results, a null
     * item, or a failed result.
     */
    private <T> T extractResult(MailCommand command) {
        Object result = command.getResult();
        if (result instanceof DatabaseCommand.Result) {
            DatabaseCommand.Result resultHolder = (DatabaseCommand.Result) result;
            if (resultHolder.getItem() != null && !resultHolder.isFailed()) {
                return (T) resultHolder.getItem();
            }
        }
        return null;
    }

    /**
     * Shared by the six token and phone steps of the delete-account and change-phone flows. OK
     * carries a TokenSendResult whose token, phone and timeout go to onProgress; anything else
     * goes through toRequestError.
     */
    private static class AccountActionCallback implements CommandCallback {
        private final DataManager.ResultHandler<DataManager.RequestProgressCallback> handler;

        private AccountActionCallback(DataManager.ResultHandler<DataManager.RequestProgressCallback> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            CommandStatus result = (CommandStatus) q.getResult();
            if (result instanceof CommandStatus.OK) {
                TokenSendResult sendResult = (TokenSendResult) ((CommandStatus.OK) result).getData();
                handler.handle(new DataManager.ValueCallback2<DataManager.RequestProgressCallback>() {
                    @Override
                    public void onValue(DataManager.RequestProgressCallback listener) {
                        listener.onProgress(sendResult.getToken(), sendResult.getPhone(), sendResult.getTimeout());
                    }
                });
            } else {
                RequestError error = DefaultDataManagerImpl.toRequestError(result);
                handler.handle(new DataManager.ValueCallback2<DataManager.RequestProgressCallback>() {
                    @Override
                    public void onValue(DataManager.RequestProgressCallback listener) {
                        listener.onError(error);
                    }
                });
            }
        }
    }

    /**
     * Holds only a Context and fetches the data manager through CommonDataManager.getInstance,
     * cast to this class.
     */
    private static class MarkSendersCallback implements CommandCallback {
        private final Context context;

        private MarkSendersCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            if (isSuccess(q.getResult())) {
                onSuccessfulSync();
            } else {
                onFailedSync();
            }
        }

        /**
         * Success means a database result that is not failed; any other result type counts as
         * failure.
         */
        private boolean isSuccess(Object result) {
            return result instanceof DatabaseCommand.Result && !((DatabaseCommand.Result) result).isFailed();
        }

        /**
         * Requests a forced, urgent offline data sync for the current login.
         * requestSyncOfflineData also adds the sync type and folder to the same bundle.
         */
        private void onSuccessfulSync() {
            Bundle options = new Bundle();
            options.putBoolean("sync_force_extra", true);
            options.putBoolean("sync_urgent_extra", true);
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.getInstance(context);
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), options);
        }

        /**
         * Shows the operation_unsuccess string as an error through ErrorReporter.
         */
        public void onFailedSync() {
            ErrorReporter.from(context).builder().setMessage(context.getString(aol.mail.login.app.R.string.operation_unsuccess))
                    .error().show();
        }
    }

    /**
     * Every path that does not produce a positive count falls through to onError. Example: an OK
     * result with count 0 gives onError; count 5 with 3 ids gives onCounted(3, 5).
     */
    private static class RemoveCountCallback implements CommandCallback {
        private final DataManager.ResultHandler<DataManager.RemoveCountListener> handler;

        private RemoveCountCallback(DataManager.ResultHandler<DataManager.RemoveCountListener> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            if (q instanceof CountMessagesForRemoveCommand) {
                Object result = q.getResult();
                if (result instanceof CommandStatus.OK) {
                    Object counts = ((CommandStatus.OK) result).getData();
                    if (counts instanceof CountMessagesForRemoveCommand.Result) {
                        CountMessagesForRemoveCommand.Result filledCounts = (CountMessagesForRemoveCommand.Result) counts;
                        if (filledCounts.getCount() > 0) {
                            int idsCount = filledCounts.getIds().length;
                            int count = filledCounts.getCount();
                            handler.handle(new DataManager.ValueCallback2<DataManager.RemoveCountListener>() {
                                @Override
                                public void onValue(DataManager.RemoveCountListener listener) {
                                    listener.onCounted(idsCount, count);
                                }
                            });
                            return;
                        }
                    }
                }
            }
            log.e("Count messages for remove command is failed");
            handler.handle(new DataManager.ValueCallback2<DataManager.RemoveCountListener>() {
                @Override
                public void onValue(DataManager.RemoveCountListener listener) {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Sender addresses become display names through ParsedAddress, and the HashSet removes
     * duplicate names and loses order. An empty or missing collection, or a different command
     * type, gives onEmpty.
     */
    private static class UniqueSendersCallback implements CommandCallback {
        private final DataManager.ResultHandler<DataManager.SendersListener> handler;

        private UniqueSendersCallback(DataManager.ResultHandler<DataManager.SendersListener> handler) {
            this.handler = handler;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            if (q instanceof GetUniqueSendersByIdsDbCmd) {
                Collection<String> emails = extractEmails(q.getResult());
                if (emails != null && emails.size() > 0) {
                    String[] names = toNames(emails);
                    handler.handle(new DataManager.ValueCallback2<DataManager.SendersListener>() {
                        @Override
                        public void onValue(DataManager.SendersListener listener) {
                            listener.onLoaded(names);
                        }
                    });
                    return;
                }
            }
            handler.handle(new DataManager.ValueCallback2<DataManager.SendersListener>() {
                @Override
                public void onValue(DataManager.SendersListener listener) {
                    listener.onEmpty();
                }
            });
        }

        private Collection<String> extractEmails(Object result) {
            if (result instanceof DatabaseCommand.Result) {
                return (Collection) ((DatabaseCommand.Result) result).getValue();
            }
            return null;
        }

        private String[] toNames(Collection<String> emails) {
            Set<String> names = new HashSet<>();
            for (String email : emails) {
                names.add(new ParsedAddress(email).getName());
            }
            return names.toArray(new String[names.size()]);
        }
    }

    /**
     * Carries the SyncTask as its params. When executed on the arbiter, it runs the task's
     * onFailed, which holds the async part.
     */
    private static class SyncTaskCommand extends MailCommand {
        @Override
        @Nullable
        protected Object onExecute(CommandContext commandContext) {
            return runSync(commandContext);
        }

        public SyncTaskCommand(SyncTask task) {
            super(task);
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Sync tasks run on the SYNC executor, which is where the blocking get() calls in
            // onFailed take place.
            return context.getExecutor("SYNC");
        }

        @Nullable
        protected Void runSync(CommandContext commandContext) {
            ((SyncTask) getParams()).onFailed(commandContext);
            return null;
        }
    }

    /**
     * onPrepare runs first, on the main thread. onFailed runs afterward on the SYNC executor and
     * does the async work.
     */
    private interface SyncTask {
        @UiThread
        void onPrepare();

        void onFailed(CommandContext context);
    }

    /**
     * After the base auth handling, ensureFolderExists runs on every completion, whatever the load
     * returned.
     */
    private class FoldersLoadedCallback extends AuthCommandCallback {
        public FoldersLoadedCallback(AccessCallBackHolder accessCallback, MailboxProfile from,
                CommonDataManager commonDataManager) {
            super(accessCallback, from, commonDataManager);
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            super.onCommandCompleted(q);
            DefaultDataManagerImpl.this.ensureFolderExists();
        }
    }

    /**
     * Last step of a deleting account's cleanup. On the COMPUTATION executor, it drops the profile
     * from the data cache and switches the current profile away from it.
     */
    private class RemoveProfileCommand extends MailCommand {
        @Override
        protected Object onExecute(CommandContext commandContext) {
            return runRemove(commandContext);
        }

        public RemoveProfileCommand(MailboxProfile params) {
            super(params);
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("COMPUTATION");
        }

        protected Void runRemove(CommandContext commandContext) {
            MailboxProfile mailboxProfile = (MailboxProfile) getParams();
            DefaultDataManagerImpl.this.getDataCache().remove(MailboxProfile.class, mailboxProfile.getLogin());
            DefaultDataManagerImpl.this.switchToNextProfile(mailboxProfile);
            return null;
        }
    }

    /**
     * The wrapped refresh is added first, then one cleanup group for each account marked deleting.
     * hasAccounts records whether any cleanup was added, so that a database shrink can be appended
     * once at the end.
     */
    private class RefreshAllAccountsCommand extends MailCommandBase implements CommonDataManager.AllAccountsAware {
        private final MailCommand command;
        private boolean hasAccounts;

        public RefreshAllAccountsCommand(MailCommand command) {
            this.command = command;
            addCommand(command);
            List<MailCommand> commands = buildCommands();
            hasAccounts = commands.size() > 0;
            for (MailCommand profileCommand : commands) {
                addCommand(profileCommand);
            }
        }

        // Collects cleanup commands for the accounts that are marked as deleting
        private List<MailCommand> buildCommands() {
            List<MailCommand> commands = new ArrayList<>();
            AccountManagerWrapper accountManager = Authenticator.getAccountManager(DefaultDataManagerImpl.this.getApplication());
            for (Account account : accountManager.getAccountsByType("aol.mail.login.app")) {
                if (Authenticator.isMarkedDeleting(accountManager, account)) {
                    commands.add(buildProfileCommand(DefaultDataManagerImpl.this.getProfileByLogin(account.name)));
                }
            }
            return commands;
        }

        /**
         * Cleanup order: remove the system account, delete the profile, log out, clear the data
         * cache, clear images if a loader exists, then run RemoveProfileCommand.
         */
        private MailCommand buildProfileCommand(MailboxProfile profile) {
            return new MailCommandBase() {
                {
                    Application context = DefaultDataManagerImpl.this.getApplication();
                    addCommand(new RemoveAccountCommand(new RemoveAccountCommand.Params(context, profile.getLogin())));
                    addCommand(new DeleteProfileCommand(context, profile));
                    addCommand(new LogoutCommand(context, profile));
                    addCommand(new ClearDataCacheCommand(DefaultDataManagerImpl.this.getDataCache(), profile.getLogin()));
                    ImageLoader imageLoader = Locator.from(context).locate(ImageLoaderRepository.class)
                            .findImageLoader(profile.getLogin());
                    if (imageLoader != null) {
                        addCommand(imageLoader.createClearCommand(context));
                    }
                    addCommand(new RemoveProfileCommand(profile));
                }
            };
        }

        /**
         * The wrapped command must implement AllAccountsAware, or the cast throws
         * ClassCastException.
         */
        @Override
        public boolean isAllAccounts() {
            return ((CommonDataManager.AllAccountsAware) command).isAllAccounts();
        }

        /**
         * After each command, if none remain and cleanups were added, the shrink is appended and
         * hasAccounts is cleared so the shrink is added only once. Example: refresh plus two
         * cleanups: after the second cleanup the shrink is added and runs; after the shrink
         * nothing more is added.
         */
        @Override
        @Nullable
        protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
            Object result = super.onExecuteCommand(command, context);
            if (!hasMoreCommands() && hasAccounts) {
                addCommand(DefaultDataManagerImpl.this.trimCache());
                hasAccounts = false;
            }
            return (T) result;
        }
    }

    /**
     * pendingResults starts at 2, one for each of the two requests sent in onConnected.
     */
    @LogConfig(logLevel = Level.D, logTag = "SmartLockLogoutConnectionCallback")
    private static class SmartLockLogoutCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback {
        private static final Log log = Log.getLog(SmartLockLogoutCallback.class);
        private GoogleApiClient apiClient;
        private Credential credential;
        private int pendingResults = 2;

        /**
         * Decrements once per result, so the client is disconnected after the second result.
         */
        @Override
        public void onResult(Result result) {
            onStatus((Status) result);
            if (--pendingResults == 0) {
                apiClient.disconnect();
            }
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Both requests report to onResult, which logs the status and disconnects the client
            // after the second one.
            Auth.CredentialsApi.save(apiClient, credential).setResultCallback(this);
            Auth.CredentialsApi.disableAutoSignIn(apiClient).setResultCallback(this);
            log.d("onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            log.d("onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            log.d("onConnectionFailed");
        }

        public void onStatus(Status status) {
            log.d("onResult, status =" + status);
        }
    }

    /**
     * Suppresses the caller's callback for cancelled commands, while the base auth handling still
     * runs.
     */
    public static class CheckedAuthCallback extends AuthCallbackWithListener {
        public CheckedAuthCallback(AccessCallBackHolder accessCallback, MailboxProfile from,
                CommonDataManager commonDataManager, CommandCallback callback) {
            super(accessCallback, from, commonDataManager, callback);
        }

        @Override
        protected boolean shouldNotify(MailCommand q) {
            return !q.isCancelled();
        }
    }

    /**
     * Runs the base AuthCommandCallback handling first, then forwards to the wrapped callback when
     * shouldNotify allows it. A null callback is allowed and is skipped.
     */
    @LogConfig(logLevel = Level.D, logTag = "OnAuthCommandCompletedWithListenerUnchecked")
    public static class AuthCallbackWithListener extends AuthCommandCallback {
        private static final Log log = Log.getLog(AuthCallbackWithListener.class);
        private CommandCallback callback;

        public AuthCallbackWithListener(AccessCallBackHolder accessCallback, MailboxProfile from,
                CommonDataManager commonDataManager, CommandCallback callback) {
            super(accessCallback, from, commonDataManager);
            this.callback = callback;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            super.onCommandCompleted(q);
            if (shouldNotify(q)) {
                log.d("onCommandCompleted listener = " + callback);
                if (callback != null) {
                    callback.onCommandCompleted(q);
                }
            }
        }

        /**
         * Hook for subclasses. This base version forwards every completion, cancelled ones
         * included.
         */
        protected boolean shouldNotify(MailCommand q) {
            return true;
        }
    }

    /**
     * Cancelled loads are not passed to the notifier, so for them the notifier never reaches three
     * events and reports nothing.
     */
    private static class MessageContentCallback implements CommandCallback {
        private final MessageContentReadyNotifier notifier;

        private MessageContentCallback(MessageContentReadyNotifier notifier) {
            this.notifier = notifier;
        }

        @Override
        public void onCommandCompleted(MailCommand q) {
            if (!q.isCancelled()) {
                notifier.onMessageReceived((LoadMessageContentCommand) q);
            }
        }
    }

    // Reports the message once its content and both banners have arrived
    private static class MessageContentReadyNotifier {
        /**
         * Written by the three callbacks and read when the last one arrives. messageCommand is set
         * only through onMessageReceived, so it is non-null once all three events are recorded.
         */
        private BannersContent topBanner;
        private BannersContent bottomBanner;
        private LoadMessageContentCommand messageCommand;
        private final Set<Events> events = new HashSet<>();
        private final DataManager.ResultHandler<DataManager.MessageBannersCallback> handler;

        MessageContentReadyNotifier(@NonNull DataManager.ResultHandler<DataManager.MessageBannersCallback> handler) {
            this.handler = handler;
        }

        void onTopBannerReceived(BannersContent banner) {
            topBanner = banner;
            addEvent(Events.TOP_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onBottomBannerReceived(BannersContent banner) {
            bottomBanner = banner;
            addEvent(Events.BOTTOM_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onMessageReceived(LoadMessageContentCommand command) {
            messageCommand = command;
            addEvent(Events.MESSAGE_CONTENT_RECEIVED);
            notifyIfReady();
        }

        private void addEvent(Events event) {
            events.add(event);
        }

        /**
         * Fires once the event set holds every Events value. An OK message calls onLoaded with
         * both banners, either of which may be null. Otherwise onFailed gets false for NO_MSG and
         * true for any other status.
         */
        private void notifyIfReady() {
            if (events.size() == Events.values().length) {
                if (messageCommand.getResult() instanceof CommandStatus.OK) {
                    MailMessageContent messageContent =
                            (MailMessageContent) ((CommandStatus.OK) messageCommand.getResult()).getData();
                    handler.handle(new DataManager.ValueCallback2<DataManager.MessageBannersCallback>() {
                        @Override
                        public void onValue(DataManager.MessageBannersCallback listener) {
                            listener.onLoaded(messageContent, MessageContentReadyNotifier.this.topBanner,
                                    MessageContentReadyNotifier.this.bottomBanner);
                        }
                    });
                } else {
                    boolean isError = !(messageCommand.getResult() instanceof MailCommandStatus.NO_MSG);
                    handler.handle(new DataManager.ValueCallback2<DataManager.MessageBannersCallback>() {
                        @Override
                        public void onValue(DataManager.MessageBannersCallback listener) {
                            listener.onFailed(isError);
                        }
                    });
                }
            }
        }

        /**
         * Readiness compares the set size with the number of constants, so a new constant needs a
         * matching callback that records it.
         */
        private enum Events {
            TOP_BANNER_RECEIVED,
            BOTTOM_BANNER_RECEIVED,
            MESSAGE_CONTENT_RECEIVED
        }
    }
}
