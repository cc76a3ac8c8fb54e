/*
 * Declares the facade callers use to reach mail data: synchronous getters, factories for paged
 * loaders, and asynchronous requests whose outcomes arrive through the nested callback interfaces.
 * An asynchronous result is delivered through a ResultHandler<C>: the implementation passes
 * handle() a ValueCallback2<C>, and the handler decides whether to supply a C to call, which
 * DetachableCallback does only while it has an owner. Many methods that take an
 * AccessCallBackHolder declare AccessibilityException. DataManagerAccess.checkReady throws its
 * DataManagerNotReadyException subclass while isReady() is false, and DataManagerAccessProcessor
 * retries through post() once the manager is ready.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.AdvertisingResult;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.DownloadAttachmentsCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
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
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.logic.appwall.AppwallSection;
import ru.pelraro.logic.cache.AccountsLoader;
import ru.pelraro.logic.cache.CountersLoader;
import ru.pelraro.logic.cache.FoldersLoader;
import ru.pelraro.logic.cache.HeaderLoader;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.cache.PagedMailItemLoader;
import ru.pelraro.logic.cache.ThreadRepresentationLoader;
import ru.pelraro.logic.cmd.CacheController;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperCallbacks;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.fragments.view.ContactBubble;

public interface DataManager {

    ThreadRepository getStorage();

    ConfigurationProvider getConfig();

    MailActions getMailActions();

    /**
     * Returns nothing, so callers can see readiness only through isReady(), the check that
     * DataManagerAccess.checkReady and DataManagerAccessProcessor rely on.
     */
    void initialize();

    boolean isOnline();

    boolean isSyncing();

    /**
     * getAllProfiles and getProfiles have the same signature, and so do findProfile and
     * getProfileByLogin. None of them is annotated, so the nullability of their results is not
     * declared.
     */
    List<MailboxProfile> getAllProfiles();

    /**
     * Declares AccessibilityException, while the single lookups getFolder, getFolderForProfile and
     * getThread below take the same holder but declare no exception.
     */
    List<MailBoxFolder> getFolders(AccessCallBackHolder holder) throws AccessibilityException;

    MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId);

    MailBoxFolder getFolderForProfile(AccessCallBackHolder holder, long folderId, MailboxProfile profile);

    MailThread getThread(AccessCallBackHolder holder, String threadId);

    MailboxProfile findProfile(String login);

    /**
     * Callers must handle null. loadCloudInfo delivers the same type asynchronously with a
     * separate onEmpty branch, and shouldRefreshCloudInfo and addUserCloudListener work on the
     * same MailboxContext.
     */
    @Nullable
    UserMailCloudInfo getCloudInfo(MailboxContext mailbox);

    /**
     * Pages the messages of a folder keyed by Long id. createMessageListInThreadUseCase below is the
     * variant keyed by a thread's String id.
     */
    PagedMailItemLoader<MailMessage, Long> createMessageListUseCase(AccessCallBackHolder holder, Long id, boolean forceSync);

    PagedMailItemLoader<MailMessage, String> createMessageListInThreadUseCase(AccessCallBackHolder holder, String uid, boolean forceSync);

    /**
     * Besides forceSync it takes searchFirstTime. The page key is the MailboxSearch itself, the
     * same key type that getSearchCache uses.
     */
    PagedMailItemLoader<MailMessage, MailboxSearch> createSearchMessagesUseCase(AccessCallBackHolder holder, MailboxSearch search,
                                                                   boolean forceSync, boolean searchFirstTime);

    /**
     * Unlike the message loaders it takes showAll instead of forceSync.
     */
    FoldersLoader createFoldersUseCase(AccessCallBackHolder holder, boolean showAll);

    HeaderLoader loadHeaderDetails(AccessCallBackHolder holder, HeaderInfo headerInfo);

    /**
     * Names a single thread by a long folderId plus a String threadId, whereas
     * createThreadRepresentationListUseCase pages a whole folder by its Long id.
     */
    ThreadRepresentationLoader createThreadRepresentationUseCase(AccessCallBackHolder holder, long folderId, String threadId);

    /**
     * Progress and final outcome travel separately. Steps reach progressListener as
     * ChangeAvatarCommand.Progress, and the end reaches ChangeAvatarListener, which splits avatar
     * errors, retry-limit exhaustion and other errors. changeAvatarForProfile is the variant keyed
     * by MailboxContext, with a plain CommandCallback and no declared exception.
     */
    CancelableCommand changeAvatar(String login, AccessCallBackHolder holder, String filePath,
                                   CommandCallback2<ChangeAvatarCommand.Progress> progressListener,
                                   ResultHandler<ChangeAvatarListener> callback) throws AccessibilityException;

    /**
     * Needs no holder and declares no exception. AttachSizesListener has an onCancelled branch
     * beside onCalculated, matching the CancelableCommand handed back.
     */
    CancelableCommand calcAttachSizes(ArrayList<MailAttacheEntry> attachList, ResultHandler<AttachSizesListener> callback);

    /**
     * AttachmentsUploadCallback separates three outcomes: onUploaded with a map from String keys
     * to files, onFailed, and onAttachNotFound.
     */
    CancelableCommand saveAttaches(AccessCallBackHolder holder, Collection<AttachInformation> attachInformations, String from,
                                        String to, String email, CommandCallback2<DownloadAttachmentsCommand.Progress> progressListener,
                                        ResultHandler<AttachmentsUploadCallback> callback) throws AccessibilityException;

    /**
     * Runs an arbitrary MailCommand but reduces its outcome to CommandResultCallback.onSuccess or
     * onError, and no result value is passed back.
     */
    CancelableCommand executeCommand(AccessCallBackHolder holder, MailCommand command, ResultHandler<CommandResultCallback> callback)
            throws AccessibilityException;

    CancelableCommand changeAvatarForProfile(MailboxContext profile, String avatarPath,
                                             CommandCallback2<ChangeAvatarCommand.Progress> progressListener, CommandCallback callback);

    /**
     * Keyed by an int messageId and answered with an ArrayList through FileThumbnailsListener.
     * loadThumbnailsByIds instead answers with a List through ThumbnailsListener.
     */
    void loadThumbnails(int messageId, ThumbnailSource thumbnailSource, ResultHandler<FileThumbnailsListener> callback);

    /**
     * The int overload reports through AttachMoneyCallback, which has an onEmpty branch. The
     * String overload below returns nothing and takes no callback.
     */
    void loadAttachMoney(int requestId, ResultHandler<AttachMoneyCallback> callback);

    /**
     * Brings the stored money transfers of the account's mail to the server's state.
     */
    void loadAttachMoney(String messageId, String account);

    /**
     * Shares its trailing (String mailId, boolean keep...Ids) pair with setTransactionCategory and
     * dropMailCategory.
     */
    void changeMetaThread(long syncDate, String mailId, boolean keepChangedEmailsIds);

    /**
     * saveDraft and loadDraft use the same long id, and loadDraft reports a missing draft through
     * onNotFound. saveMessage below takes no id.
     */
    void saveDraft(long id, SendMessagePersistParamsImpl persistParams, ResultHandler<SendMessageCallback> callback);

    void loadDraft(long id, ResultHandler<SendParamsCallback> callback);

    /**
     * Overloaded by requestSync(String authority), which takes no Account and no options Bundle.
     */
    void requestSync(Account account, String authority, Bundle options);

    void deleteFile(File file);

    void copyFile(File source, File target, ResultHandler<FileDownloadCallback> callback);

    /**
     * delay is a boxed Long, so a null argument compiles. TimeoutCallback separates onLoaded from
     * onFailed.
     */
    void scheduleTask(Long delay, TimeUnit unit, ResultHandler<TimeoutCallback> callback);

    /**
     * DataManagerAccessProcessor passes itself here while isReady() is false, so that its run()
     * calls retryAccess later.
     */
    void post(Runnable action);

    void storeCredentials(String login, String password);

    void loadImage(String url, String extension, String login, ResultHandler<FileSaveCallback> callback);

    void loadFilter(String login, String id, ResultHandler<FilterCallback> callback);

    /**
     * PongUrlListener has only onSuccess, so a failed request has no callback path.
     */
    void sendPongUrl(String url, PongUrlListener listener);

    /**
     * StatusCallback keeps onNetworkError apart from onError, and each carries a String.
     */
    void terminateSessions(String login, ResultHandler<StatusCallback> callback);

    void editUserName(String login, AccessCallBackHolder holder, String firstName, String lastName,
                      ResultHandler<UserEditListener> callback) throws AccessibilityException;

    /**
     * This overload takes a nextToken and answers through FilterActionCallback, passing the ids
     * and the filter id on both success and failure. The overload below has no token and answers
     * through ApplyFilterListener, which adds onNothingApplied.
     */
    void applyFilter(String login, AccessCallBackHolder holder, FilterParameters filterParameters, String nextToken,
                     ResultHandler<FilterActionCallback> callback) throws AccessibilityException;

    void applyFilter(String login, AccessCallBackHolder holder, FilterParameters filterParameters,
                     ResultHandler<ApplyFilterListener> callback) throws AccessibilityException;

    void cancelAttachMoney(String attachMoneyId, CommandCallback callback);

    void setLoginEnabled(String login, boolean enabled);

    void setPrivacyPolicyDate(Date date);

    void markSenders(List<String> uids, List<String> emails, boolean important);

    void loadAssetScripts(@NonNull List<String> names, @NonNull ResultHandler<EmailsCallback> callback);

    /**
     * The short answers the server suggests for the current account's mail.
     */
    void loadSmartReplies(@NonNull String messageId, @NonNull ResultHandler<EmailsCallback> callback);

    /**
     * Only this statistic call has a result type: AdvertisingStatisticCallback, with an onEmpty
     * branch. sendAdsStatistic and reportBannerShown report completion through CompletedCallback,
     * which has no failure branch.
     */
    void sendAdvertisingStatistic(AdvertisingContentInfo advertisingContentInfo, ResultHandler<AdvertisingStatisticCallback> callback);

    void sendAdsStatistic(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> advertisingUrls,
                          ResultHandler<CompletedCallback> callback);

    void reportBannerShown(AdvertisingBanner adBanner, ResultHandler<CompletedCallback> callback);

    void insertAttachMoney(AttachMoney attachMoney, String account);

    /**
     * Takes no callback, unlike markFolder and moveFolderToRoot, which report through
     * CompletedCallback.
     */
    void updateFolder(MailBoxFolder folder);

    void markFolder(MailBoxFolder folder, ResultHandler<CompletedCallback> callback);

    /**
     * Takes a MailboxProfile, while getCurrentProfile returns a MailboxContext.
     */
    void setCurrentProfile(MailboxProfile profile);

    /**
     * LogoutCallback is called with the profile directly rather than through a ResultHandler, and
     * logoutCurrent works the same way.
     */
    void logout(MailboxProfile profile, LogoutCallback callback);

    void saveRecentSearch(RecentMailboxSearch search);

    void saveMessage(SendMessagePersistParamsImpl params, ResultHandler<SendMessageCallback> callback);

    <T> void runCommand(CommandProvider<T> provider);

    void logoutCurrent(LogoutCallback callback);

    /**
     * A listener added here is removed again by removeRefreshListener. addProfileListener and
     * addUserCloudListener follow the same add/remove pairing.
     */
    void addRefreshListener(RefreshCallback callback);

    void addProfileListener(ProfileChangeCallback callback);

    void loadAdvertisingParams(ResultHandler<AdvertisingParamsCallback> callback);

    void addUserCloudListener(UserCloudCallback callback);

    void setTransactionCategory(MailItemTransactionCategory category, String mailId, boolean keepChangedEmailsIds);

    /**
     * The folder is a long id here, as in getFolder and getUnreadCount.
     */
    void clearFolder(AccessCallBackHolder holder, long folderId, ResultHandler<ClearFolderListener> callback)
            throws AccessibilityException;

    /**
     * Here the folder id is a String, unlike the long folder ids taken by getFolder, clearFolder
     * and getUnreadCount, and the account is named by profileLogin.
     */
    void setMessageFolder(AccessCallBackHolder holder, String profileLogin, String folderId, String messageId,
                          ResultHandler<CompletedCallback> callback) throws AccessibilityException;

    void sendDeleteAccountToken(AccessCallBackHolder holder, String login, String token,
                           ResultHandler<RequestProgressCallback> callback) throws AccessibilityException;

    void refreshFilters(AccessCallBackHolder holder, String login, ResultHandler<CompletedCallback> callback)
            throws AccessibilityException;

    /**
     * contentTypes is varargs, so callers may pass none. The language then supplies an empty
     * array, not null. The same holds for the trailing varargs of deleteFilters,
     * loadAllAddressbookEmails, loadMessageBanners, loadMessage and loadAddressbookEmails.
     */
    void loadMessageContent(AccessCallBackHolder holder, String messageId, ResultHandler<MessageCallback> messageCallback,
                            RequestInitiator requestInitiator, SelectMailContent.ContentType... contentTypes)
            throws AccessibilityException;

    /**
     * Takes a login and a CompletionCallback. setNewslettersAccepted takes only a boolean, and
     * setNewslettersSelected takes a login and a boolean, and neither of those has a callback.
     */
    void changeNewsletterSubscription(AccessCallBackHolder holder, String login, boolean accepted, ResultHandler<CompletionCallback> callback)
            throws AccessibilityException;

    /**
     * Declares no exception, while countMessagesForRemove below takes the same emails and
     * contactTypes lists and declares AccessibilityException.
     */
    void loadUniqueSenders(AccessCallBackHolder holder, List<String> emails, List<String> contactTypes,
                           ResultHandler<SendersListener> callback);

    void countMessagesForRemove(AccessCallBackHolder holder, List<String> emails, List<String> contactTypes, boolean markAsRead,
                                ResultHandler<RemoveCountListener> callback) throws AccessibilityException;

    /**
     * deleteFolder and editFolder share FolderOperationCallback, whose onNotExist carries a name.
     * createFolder answers through FolderNameCallback instead.
     */
    void deleteFolder(AccessCallBackHolder holder, MailBoxFolder folder, ResultHandler<FolderOperationCallback> callback)
            throws AccessibilityException;

    /**
     * Takes the MailMessageContent itself rather than an id. AttachLinksCallback separates onEmpty
     * from a loaded list of AttachLink.
     */
    void loadMessageAttachLinks(AccessCallBackHolder holder, MailMessageContent message, ResultHandler<AttachLinksCallback> callback)
            throws AccessibilityException;

    void loadSearchHistory(AccessCallBackHolder holder, ResultHandler<SearchResultCallback> callback) throws AccessibilityException;

    /**
     * login comes before the uids varargs, so a call that passes no uids is legal and yields an
     * empty array.
     */
    void deleteFilters(AccessCallBackHolder holder, ResultHandler<TextCallback> callback, String login, String... uids)
            throws AccessibilityException;

    /**
     * SaveToCloudListener keeps onCloudFull apart from onError, and onSaved returns the
     * attachments together with a folder link.
     */
    void saveAttachmentsToCloud(AccessCallBackHolder holder, ResultHandler<SaveToCloudListener> callback, Collection<Attach> attaches)
            throws AccessibilityException;

    /**
     * Has the same signature as loadAddressbookEmails. Both stream progress as
     * GetEmailsInAddressbookCmd.ProgressData and finish with a Collection of Strings.
     */
    void loadAllAddressbookEmails(AccessCallBackHolder holder, ResultHandler<AddressbookEmailsListener> callback,
                                 CommandCallback2<GetEmailsInAddressbookCmd.ProgressData> progressListener,
                                 String... addressBookEmailsUrl) throws AccessibilityException;

    void requestFolderAccess(AccessCallBackHolder holder, MailboxContext mailboxContext, @NonNull FolderRequest request,
                             ResultHandler<FolderAccessListener> callback) throws AccessibilityException;

    /**
     * Argument order differs from loadMessage: here the initiator comes before the callback, and
     * there the callback comes before the initiator. MessageBannersCallback.onFailed carries a
     * boolean authError.
     */
    void loadMessageBanners(AccessCallBackHolder holder, HeaderInfo info, RequestInitiator initiator,
                            ResultHandler<MessageBannersCallback> callback, SelectMailContent.ContentType... contentTypes)
            throws AccessibilityException;

    /**
     * HeaderContentListener has three outcomes: loaded content, onNoMessage and onError.
     * loadMessageContent's MessageCallback has only onEmpty and onLoaded.
     */
    void loadMessage(AccessCallBackHolder holder, HeaderInfo info, ResultHandler<HeaderContentListener> callback,
                     RequestInitiator initiator, SelectMailContent.ContentType... contentTypes) throws AccessibilityException;

    /**
     * Takes no holder and declares no exception, and reports through CompletedCallback.
     */
    void refreshProfile(MailboxContext profile, ResultHandler<CompletedCallback> callback);

    /**
     * setProfileEnabled takes a MailboxContext, while setLoginEnabled takes a login String.
     */
    void setProfileEnabled(MailboxContext profile, boolean enabled);

    void loadThumbnailsByIds(ThumbnailIds ids, ResultHandler<ThumbnailsListener> callback);

    void setPushFilterEnabled(PushFilter filter, boolean enabled);

    void createFilter(FilterParameters filterParameters, CommandCallback callback);

    /**
     * checkPin reports a CheckPinStatus, while resetPin reports only completion.
     */
    void checkPin(PinCode pinCode, ResultHandler<PinStatusCallback> callback);

    void setNewslettersAccepted(boolean accepted);

    /**
     * Calls MetaThreadOptionListener directly, with onChanged carrying a boolean.
     */
    void syncMetaThreadOption(boolean localValue, String login, MetaThreadOptionListener callback);

    /**
     * Returns a boolean and also takes a HelperCallbacks.UpdateListener. setThreadsEnabledForced
     * has the same signature.
     */
    boolean setThreadsEnabled(String login, boolean enabled, HelperCallbacks.UpdateListener listener);

    boolean setThreadsEnabledForced(String login, boolean enabled, HelperCallbacks.UpdateListener listener);

    <P> boolean isFeatureSupportedForAll(ContactsCommand<P> command, P... params);

    /**
     * Overloaded by getUnreadCount(String login), which takes no holder and declares no exception.
     */
    int getUnreadCount(AccessCallBackHolder holder, long folderId) throws AccessibilityException;

    Application getApplication();

    String getAccountName(String login);

    /**
     * Has the same signature and declared exception as getFolders.
     */
    List<MailBoxFolder> loadFolders(AccessCallBackHolder holder) throws AccessibilityException;

    MailMessage getMessage(String mailboxLogin, String messageId);

    /**
     * Its key and item types match getThreadIdCache, just as createMessageListUseCase's types
     * match getMessageIdCache.
     */
    PagedMailItemLoader<MailThreadRepresentation, Long> createThreadRepresentationListUseCase(AccessCallBackHolder holder, Long folderId,
                                                                          boolean forceSync);

    /**
     * Returns a CancelableCommand. The archive arrives as a File through
     * DebugInfoCallback.onCollected.
     */
    CancelableCommand createDebugArchive(ResultHandler<DebugInfoCallback> callback);

    void loadEnabledFlag(String login, ResultHandler<BooleanCallback> callback);

    void setNewslettersSelected(String login, boolean selected);

    /**
     * The callback type comes from AppwallManager, not from the interfaces nested here.
     */
    void resolveItems(List<AppwallSection> items, ResultHandler<AppwallManager.SectionsCallback> callback);

    /**
     * AdvertisingContentCallback hands over AdvertisingContent<?>, so callers do not see the
     * content's type parameter.
     */
    void loadAdvertisingContent(AdvertisingContentInfo advertisingContentInfo, ResultHandler<AdvertisingContentCallback> callback);

    void moveFolderToRoot(MailBoxFolder folder, ResultHandler<CompletedCallback> callback);

    void removeRefreshListener(RefreshCallback callback);

    void removeProfileListener(ProfileChangeCallback callback);

    void removeUserCloudListener(UserCloudCallback callback);

    /**
     * Takes both a token and a code and reports through ContentRequestCallback, unlike the request
     * and delete methods that use RequestProgressCallback.
     */
    void confirmDeleteAccount(AccessCallBackHolder holder, String login, String token, String code,
                           ResultHandler<ContentRequestCallback> callback) throws AccessibilityException;

    void requestPhoneCall(AccessCallBackHolder holder, String profileLogin, String token,
                         ResultHandler<RequestProgressCallback> callback) throws AccessibilityException;

    void deleteAccount(AccessCallBackHolder holder, String login, ResultHandler<RequestProgressCallback> callback)
            throws AccessibilityException;

    void setAutoSync(AccessCallBackHolder holder, String login, boolean autoSync, ResultHandler<AutoSyncListener> callback)
            throws AccessibilityException;

    void editFolder(AccessCallBackHolder holder, MailBoxFolder folder, ResultHandler<FolderOperationCallback> callback)
            throws AccessibilityException;

    void loadContactList(AccessCallBackHolder holder, ResultHandler<ContactsCallback> callback) throws AccessibilityException;

    void loadAddressbookEmails(AccessCallBackHolder holder, ResultHandler<AddressbookEmailsListener> callback,
                               CommandCallback2<GetEmailsInAddressbookCmd.ProgressData> progressListener,
                               String... addressBookEmailsUrl) throws AccessibilityException;

    void loadCloudInfo(MailboxContext mailbox, ResultHandler<CloudInfoCallback> callback);

    void setPushFilterActive(PushFilter filter, boolean active);

    void resetPin(PinCode pinCode, ResultHandler<CompletedCallback> callback);

    void setNewslettersCheckboxShown(boolean shown);

    boolean isProfileActive(MailboxProfile profile);

    boolean shouldRefreshCloudInfo(MailboxContext mailbox);

    /**
     * The CrudDataSource getters differ by key type: Long here, String in getMessageUidCache and
     * MailboxSearch in getSearchCache. getThreadIdCache and getContentCache hold thread
     * representations and folder entities.
     */
    CrudDataSource<MailMessage, Long> getMessageIdCache();

    AccountsLoader createAccountsUseCase(AccessCallBackHolder holder);

    /**
     * Its page type, List<FolderEntity<?>>, matches the item type of getContentCache, and it is
     * keyed by a Long folder id.
     */
    PagedContentLoader<Long, List<FolderEntity<?>>> loadMessageLists(AccessCallBackHolder holder, Long folderId, boolean forceSync);

    void loadEmails(String query, ResultHandler<EmailListCallback> callback);

    void dropMailCategory(String mailId, boolean keepDroppedEmailsIds);

    void loadValue(ResultHandler<NameCallback> callback);

    void requestChangePhone(AccessCallBackHolder holder, String profileLogin, String regToken, String phone,
                       ResultHandler<RequestProgressCallback> callback) throws AccessibilityException;

    void requestDeleteAccount(AccessCallBackHolder holder, String login, ResultHandler<RequestProgressCallback> callback)
            throws AccessibilityException;

    void createFolder(AccessCallBackHolder holder, MailBoxFolder folder, ResultHandler<FolderNameCallback> callback)
            throws AccessibilityException;

    void loadContacts(AccessCallBackHolder holder, ResultHandler<ContactsCallback> callback) throws AccessibilityException;

    boolean isPinCodeOn(String login);

    boolean isProfileSynced(MailboxProfile profile);

    /**
     * Synchronous counterpart of loadFilterList, which reports through FiltersListener with an
     * onError branch.
     */
    List<Filter> getFilters(String login);

    CrudDataSource<MailThreadRepresentation, Long> getThreadIdCache();

    CountersLoader createCountersUseCase(AccessCallBackHolder holder);

    /**
     * MessageBodyListener has only onLoaded, so no empty or error case reaches the caller.
     */
    void loadMessageBody(String messageBodyId, ResultHandler<MessageBodyListener> callback);

    void clearCookies(ResultHandler<CompletedCallback> callback);

    void requestNewPhoneCall(AccessCallBackHolder holder, String profileLogin, String token, String phone,
                      ResultHandler<RequestProgressCallback> callback) throws AccessibilityException;

    CrudDataSource<MailMessage, String> getMessageUidCache();

    void clearMailItems(String login);

    void loadFilterList(String login, ResultHandler<FiltersListener> callback);

    void loadFilterAccessor(ResultHandler<FilterAccessorCallback> callback);

    /**
     * checkPhoneCode and checkNewPhoneCode return a String id through
     * SearchRequestCallback.onSuccess.
     */
    void checkPhoneCode(AccessCallBackHolder holder, String profileLogin, String regToken, String code,
                           ResultHandler<SearchRequestCallback> callback) throws AccessibilityException;

    MailboxProfile getProfileByLogin(String login);

    CrudDataSource<FolderEntity<?>, Long> getContentCache();

    /**
     * Asynchronous and keyed by login, whereas getFolders and loadFolders need a holder and
     * declare AccessibilityException.
     */
    void loadFolderListByAccount(String login, ResultHandler<FoldersListener> callback);

    void checkNewPhoneCode(AccessCallBackHolder holder, String profileLogin, String regToken, String code,
                          ResultHandler<SearchRequestCallback> callback) throws AccessibilityException;

    int getUnreadCount(String login);

    CrudDataSource<MailMessage, MailboxSearch> getSearchCache();

    void appendScript(String html, ResultHandler<SingleStringCallback> callback);

    /**
     * DataManagerAccess.checkReady throws a subclass of the declared AccessibilityException when
     * isReady() is false.
     */
    void verifyAccess() throws AccessibilityException;

    void requestSync(String authority);

    ThreadActions getThreadActions();

    boolean isActiveAccount(String login);

    List<MailboxProfile> getProfiles();

    /**
     * Takes an email, whereas isNewslettersAccepted below takes no argument.
     */
    boolean isNewsletterAccepted(String email);

    void resetSession();

    boolean wasNewsletterSelected(String email);

    /**
     * Whether the server has the account's acceptance of the privacy agreement.
     */
    boolean isAgreementAccepted(String email);

    AdsManager getAdsManager();

    AccountManagerPinStorage getPinManager();

    /**
     * Returns a MailboxContext, the same type that getMailboxContext returns.
     */
    MailboxContext getCurrentProfile();

    MailboxContext getMailboxContext();

    long getCurrentFolderId();

    void setSelectedFolderId(long folderId);

    <P> boolean isFeatureSupported(ContactsCommand<P> feature, P... params);

    PushFilterEditor getPushFilterEditor();

    long getSelectedFolderId();

    /**
     * Callers must handle a null login.
     */
    @Nullable
    String getCurrentLogin();

    /**
     * DataManagerAccess.checkReady throws when this is false, and DataManagerAccessProcessor
     * checks it before retrying.
     */
    boolean isReady();

    /**
     * Returns a CommandObservable of CommandStatus<?> instead of taking a callback.
     * getOutdatedMessages and runCommand's provider also work through CommandObservable.
     */
    CommandObservable<CommandStatus<?>> refreshAll();

    void resetPrivacyAgreementAcceptance();

    CommandObservable<List<SendMessagePersistParamsImpl>> getOutdatedMessages();

    void applyConfiguration();

    void reconnect();

    /**
     * Callers must handle null. setPrivacyPolicyDate takes the Date and
     * resetPrivacyAgreementAcceptance takes nothing.
     */
    @Nullable
    Date getPrivacyPolicyDate();

    boolean isNewslettersCheckboxShown();

    boolean isNewslettersAccepted();

    CacheController getCommandFactory();

    interface CloudInfoCallback {
        void onEmpty();

        void onLoaded(UserMailCloudInfo cloudInfo);
    }

    interface PongUrlListener {
        void onSuccess();
    }

    interface HeaderEventCallback {
        void onIdReceived(long headerId);

        void onError(HeaderEventError error, boolean authError);
    }

    interface FileDownloadCallback {
        void onFinished();

        void onDownloaded(File file);
    }

    interface EmailListCallback {
        void onLoaded(@NonNull List<String> emails);
    }

    interface FileSaveCallback {
        void onFailed();

        void onSaved(File file);
    }

    interface AttachmentsUploadCallback {
        void onFailed();

        void onUploaded(Map<String, File> uploadedFiles);

        void onAttachNotFound();
    }

    interface SendMessageCallback {
        void onFailed();

        void onSuccess(SendMessagePersistParamsImpl params);
    }

    interface TimeoutCallback {
        void onFailed();

        void onLoaded();
    }

    interface AddressbookEmailsListener {
        void onLoaded(Collection<String> emails);
    }

    interface ContentRequestCallback {
        void onSuccess();

        void onError(RequestError error);
    }

    /**
     * Carries progress as an id with current and total counts, and has no success method. Six
     * methods of this interface report through it.
     */
    interface RequestProgressCallback {
        void onProgress(String id, int currentProgress, int totalProgress);

        void onError(RequestError error);
    }

    interface MessageBannersCallback {
        void onLoaded(MailMessageContent messageContent, BannersContent banners, BannersContent extraBanners);

        void onFailed(boolean authError);
    }

    interface CommandResultCallback {
        void onSuccess();

        void onError();
    }

    interface SendParamsCallback {
        void onNotFound();

        void onLoaded(SendMessagePersistParamsImpl params);
    }

    interface BooleanCallback {
        void onResult(boolean result);
    }

    interface SearchRequestCallback {
        void onSuccess(String searchId);

        void onError(RequestError error);
    }

    interface IdRequestCallback {
        void onSuccess(String id);

        void onError(RequestError error);
    }

    interface FilterActionCallback {
        void onApplied(List<String> ids, String filterId);

        void onFailed(List<String> ids, String filterId);
    }

    /**
     * onError carries a results list alongside the error string.
     */
    interface ApplyFilterListener {
        void onApplied(List<String> results);

        void onNothingApplied();

        void onError(List<String> results, String error);
    }

    interface ChangeAvatarListener {
        void onSuccess();

        void onAvatarError(ChangeAvatarError error);

        void onRetryLimitExceeded(String description);

        void onError(String description);
    }

    interface FolderAccessListener {
        void onAuthRequired(MailboxProfile profile);

        void onAccessDenied();

        void onSuccess();

        void onError();

        void onCancelled();
    }

    interface PinStatusCallback {
        void onStatus(CheckPinStatus status);
    }

    interface UserEditListener {
        void onSuccess();

        void onError(String error);
    }

    interface FolderNameCallback {
        void onEmpty();

        void onLoaded(String name);
    }

    interface AutoSyncListener {
        void onSuccess();

        void onError();
    }

    interface CompletionCallback {
        void onSuccess();

        void onError();
    }

    interface StatusCallback {
        void onSuccess();

        void onNetworkError(String bundle);

        void onError(String bundle);
    }

    interface TextCallback {
        void onEmpty();

        void onLoaded(String text);
    }

    interface FolderOperationCallback {
        void onEmpty();

        void onNotExist(String name);

        void onError(String error);
    }

    interface SaveToCloudListener {
        void onSaved(String folderLink, Collection<Attach> attachments);

        void onCloudFull();

        void onError();
    }

    interface AttachLinksCallback {
        void onEmpty();

        void onLoaded(List<AttachLink> links);
    }

    interface ContactsCallback {
        void onEmpty();

        void onLoaded(@NonNull List<Contact> contacts);
    }

    interface SearchResultCallback {
        void onEmpty();

        void onLoaded(@NonNull List<SearchSuggestion> suggestions, @NonNull List<RecentMailboxSearch> recentSearches);
    }

    interface HeaderContentListener {
        void onLoaded(MailMessageContent messageContent);

        void onNoMessage();

        void onError();
    }

    interface MessageContentCallback {
        void onMessageContentLoaded(MailMessageContent content);
    }

    interface MessageCallback {
        void onEmpty();

        void onLoaded(MailMessageContent messageContent);
    }

    interface ClearFolderListener {
        void onSuccess();

        void onError();
    }

    /**
     * Has only onCompleted, so its users cannot tell success from failure.
     */
    interface CompletedCallback {
        void onCompleted();
    }

    /**
     * What hands an undoable action's completion to its CompletedCallback.
     */
    interface UndoableCallback extends ResultHandler<CompletedCallback> {
    }

    /**
     * The sink that ResultHandler.handle receives. Whatever calls onValue supplies the concrete
     * callback to invoke.
     */
    interface ValueCallback2<T> {
        void onValue(T value);
    }

    /**
     * Inverts the usual callback: the implementation passes a ValueCallback2 to handle, and the
     * handler chooses whether to supply a T. DetachableCallback supplies one only while an owner
     * is attached, so a result may be dropped.
     */
    interface ResultHandler<T> {
        void handle(ValueCallback2<T> callback);
    }

    interface RemoveCountListener {
        void onCounted(int idsCount, int count);

        void onError();
    }

    interface SendersListener {
        void onEmpty();

        void onLoaded(String[] names);
    }

    interface RefreshCallback {
        void onRefresh();
    }

    interface ProfileChangeCallback {
        void onProfileAdded(@NonNull MailboxProfile profile);

        void onProfileRemoved(@NonNull MailboxProfile profile);
    }

    interface MetaThreadOptionListener {
        void onChanged(boolean value);

        void onError();
    }

    /**
     * Nested in an interface, so it is implicitly public and static. It carries only the folder id
     * set at construction, with no message or cause.
     */
    class FolderAuthException extends Exception {
        /**
         * Fixes the version of the serialized form, since Exception is Serializable.
         */
        private static final long serialVersionUID = -8668578176118596940L;
        private final long folderId;

        public FolderAuthException(long folderId) {
            this.folderId = folderId;
        }

        public long getFolderId() {
            return folderId;
        }
    }

    interface UserCloudCallback {
        void onCloudInfo(MailboxContext mailbox);
    }

    interface ViewListCallback {
        void onItems(List<ContactBubble> items);
    }

    /**
     * runCommand receives this provider instead of a command, so the CommandObservable is obtained
     * only when the implementation calls getCommand.
     */
    interface CommandProvider<T> {
        CommandObservable<T> getCommand();
    }

    interface LogoutCallback {
        void onLogout(MailboxProfile profile);
    }

    interface EmailsCallback {
        void onLoaded(List<String> emails);
    }

    interface SingleStringCallback {
        void onValue(String value);
    }

    interface AdvertisingParamsCallback {
        void onLoaded(AdvertisingParameters parameters);
    }

    interface AttachMoneyCallback {
        void onEmpty();

        void onLoaded(List<AttachMoney> attachMoneys);
    }

    interface DebugInfoCallback {
        void onFailed();

        void onCollected(File file);
    }

    interface FilterCallback {
        void onEmpty();

        void onLoaded(Filter filter);
    }

    interface FiltersListener {
        void onError();

        void onLoaded(List<Filter> list);
    }

    interface FoldersListener {
        void onError();

        void onLoaded(List<MailBoxFolder> list);
    }

    interface NameCallback {
        void onValue(String name);
    }

    interface ThumbnailsListener {
        void onLoaded(List<ThumbnailViewModel> thumbnails);
    }

    interface FileThumbnailsListener {
        void onLoaded(ArrayList<ThumbnailViewModel> models);
    }

    interface MessageBodyListener {
        void onLoaded(MailMessageContent messageContent);
    }

    /**
     * The public modifier is implied for members of an interface, so this type has the same access
     * as the other nested types.
     */
    public interface FilterAccessorCallback {
        void onError();

        void onSuccess(FilterAccessor filterAccessor);
    }

    interface AdvertisingContentCallback {
        void onEmpty();

        void onLoaded(AdvertisingContent<?> result);
    }

    interface AdvertisingStatisticCallback {
        void onEmpty();

        void onLoaded(AdvertisingResult result);
    }

    interface AttachSizesListener {
        void onCalculated(CalcImageAttachSizes.AttachScalesData scalesData);

        void onCancelled();
    }
}
