/*
 * Declares the app-wide entry point for mailbox data: accounts and profiles, folders, threads and
 * messages, sending, filters, PIN storage, phone and account management, avatars, attachments and
 * address-book checks. Many operations take an AccessCallBackHolder, report their outcome through
 * a CmdCompleteListener, and are declared to throw AccessibilityException. Configuration can be
 * read directly or requested with a ConfigurationAcquiredListener. Context changes go to listeners
 * registered with addContextChangedListener. Loaders for threads, thread messages, search results
 * and messages are exposed as EntityManager instances, each with its own key type.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.fragments.settings.pin.PinStorage;
import ru.pelraro.mailbox.MailboxLoginParams;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.mailbox.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.ProgressCallback;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.UndoController;
import ru.pelraro.mailbox.cmd.RequestCompleteListener;
import ru.pelraro.mailbox.cmd.server.ChangeAvatarCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.AttachesCommand;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEditor;

public interface DataManager {
	
	/**
	 * Callback pair for configuration loading. One method receives the loaded
	 * ConfigurationContent, and the other signals failure without any detail.
	 */
	public static interface ConfigurationAcquiredListener {
		public void onConfigurationLoaded(ConfigurationContent configuration);
		public void onConfigurationLoadingFailed();
	}

    /**
     * Receives the new MailboxContext. Register and unregister with the two methods below, pairing
     * each add with a remove.
     */
    public static interface ContextChangedListener {
        public void onContextChanged(MailboxContext context);
    }

    void addContextChangedListener(ContextChangedListener listener);

    void removeContextChangedListener(ContextChangedListener listener);

    /**
     * setAccountOrThrow is the variant of this method that declares AuthAccess.AuthAccessException
     * for the caller to handle.
     */
    void setAccount(MailboxProfile profile);

    /**
     * Both single-account lookups are nullable, so callers must handle a login that has no
     * profile.
     */
    @Nullable
    MailboxProfile getAccount(String login);

    @Nullable
    MailboxProfile getAccountFromDB(String login);

    /**
     * Both list methods are non-null, so an empty list, never null, stands for no accounts.
     */
    @NonNull
    List<MailboxProfile> getAccounts();

    @NonNull
    List<MailboxProfile> getAccountsFromDB();

    void setAccountOrThrow(MailboxProfile profile) throws AuthAccess.AuthAccessException;
	
	/**
	 * Gets the profile that was logged out last. It is passed to requestLogout and to
	 * deleteProfile.
	 */
	public interface LogoutLastAccountListener {
		public void onLogout(MailboxProfile lastAccount);
	}
	
	/**
	 * Each loader has its own key type: threads use Long, thread messages use String, search uses
	 * a MailboxSearch object and messages use Long.
	 */
	public EntityManager<MailThreadRepresentation, Long> getThreadsLoader();
	public EntityManager<MailMessage, String> getThreadMessagesLoader();
    public EntityManager<MailMessage, MailboxSearch> getSearchLoader();
	public EntityManager<MailMessage, Long> getMessagesLoader();
	public void addMessageToQueueForSending(SendMessagePersistParamsImpl params, final CmdCompleteListener listener) throws AccessibilityException;
	/**
	 * Both folder lists are returned directly, yet they still take an access holder and may throw
	 * AccessibilityException.
	 */
	public List<MailBoxFolder> getAllFolders(AccessCallBackHolder accessHolder) throws AccessibilityException;
	public List<MailBoxFolder> getRealFolders(AccessCallBackHolder accessHolder) throws AccessibilityException;
	/**
	 * The two-argument getFolder is nullable, while the overload that also takes an account
	 * carries no nullability annotation.
	 */
	@Nullable
	public MailBoxFolder getFolder(AccessCallBackHolder accessHolder, long folderId);
	public MailBoxFolder getFolder(AccessCallBackHolder accessHolder, long folderId, MailboxProfile account);
	public void cleanFolder(AccessCallBackHolder holder, long folderId, final CmdCompleteListener cmdListener) throws AccessibilityException;
	/**
	 * setFolderId and getCurrentFolderId form a pair that writes and reads the current folder id.
	 */
	public void setFolderId(long folderId);
	public long getCurrentFolderId();
	public void deleteFolder(AccessCallBackHolder accessHolder, MailBoxFolder folder, CmdCompleteListener listener) throws AccessibilityException;
	public void createFolder(AccessCallBackHolder accessHolder, MailBoxFolder folder, CmdCompleteListener listener) throws AccessibilityException;
	public void updateFolder(AccessCallBackHolder accessHolder, MailBoxFolder folder, CmdCompleteListener listener) throws AccessibilityException;
    public MailThread getThread(AccessCallBackHolder accessHolder, String id);
    public MailCommand shareApp(AccessCallBackHolder accessHolder, MailCommand command , CmdCompleteListener listener) throws AccessibilityException;
	/**
	 * Two overloads fetch a message, one by header info and one by id. The trailing varargs list
	 * which SelectMailContent content types to load.
	 */
	public void getMailMessage(AccessCallBackHolder accessHolder, final MailViewFragment.HeaderInfo msg, final CmdCompleteListener listener, final RequestInitiator requestInitiator, final SelectMailContent.ContentType... parts) throws AccessibilityException;
	public void getMailMessage(AccessCallBackHolder accessHolder, final String msgId, final CmdCompleteListener listener, final RequestInitiator requestInitiator, final SelectMailContent.ContentType... parts) throws AccessibilityException;
	public ThreadManager getThreadManager();
	public MailManager getMailManager();
    public Application getApplicationContext();
	public void getSearchSuggestion(AccessCallBackHolder accessHolder , CmdCompleteListener listener) throws AccessibilityException;

	public AdsManager getAdsManager();
	public boolean isInitialized();
	/**
	 * Both configuration getters may return null. The overload with a nullable listener also uses
	 * the load and failure callbacks described above.
	 */
	@Nullable
	public ConfigurationContent getConfiguration();
	@Nullable
	public ConfigurationContent getConfiguration(@Nullable ConfigurationAcquiredListener listener);

	<P> boolean isFeatureSupported(@NonNull MailFeature<P> feature, @Nullable P... params);

	<P> boolean isFeatureSupported(@NonNull String featureName, @NonNull MailFeature<P> feature, @Nullable P... params);

	/**
	 * This method requests urgent synchronization for the gived account
	 *
	 * @param login login - who to sync
	 */
	public void requestUrgentSync(String login);

	/**
	 * Takes the same account, authority and extras triple that the Android sync framework uses.
	 */
	public void requestSync(Account account, String authority, Bundle extras);

	public void requestLogoutAll();
	public void requestLogout(LogoutLastAccountListener listener);

	/**
	 * PIN saving and checking both report their outcome through the listener rather than a return
	 * value.
	 */
	public void savePin(final PinCode pinCode, final CmdCompleteListener cmdCompleteListener);
	public void checkPin(final PinCode pinCode, final CmdCompleteListener cmdCompleteListener);
	public void deleteSendMessagePersistParams(long rowId);
	public void getSendMessagePersistParams(long id, CmdCompleteListener listener);


    /**
     * getFilters returns a list directly for a login, while refresh, create, update and delete
     * report through the listener. deleteFilter takes one or more filter ids as trailing varargs.
     */
    public List<Filter> getFilters(String login);
    public void refreshFilters(AccessCallBackHolder holder, String login, CmdCompleteListener cmdListener) throws AccessibilityException;
    public void createFilter(String login, AccessCallBackHolder holder, FilterParameters params, CmdCompleteListener cmdListener) throws AccessibilityException;
    public void updateFilter(String login, AccessCallBackHolder holder, FilterParameters params, String filterId, CmdCompleteListener cmdListener) throws AccessibilityException;
    public void deleteFilter(AccessCallBackHolder holder, CmdCompleteListener cmdListener, String login, String ...filterId) throws AccessibilityException;

	public MailboxContext getMailboxContext();
	void refreshUserData(MailboxContext profile, @Nullable final CmdCompleteListener listener);
	void refreshUserDataWithoutAuth();
	void setThreadsEnable(String login, boolean enabled, @Nullable CmdCompleteListener onCommandFinished);
	void requestThreadsSettingSync(@NonNull MailboxContext context);

	/**
	 * Checked exception that carries the id of the folder it concerns; getFolderId reads it back.
	 */
	public static class FolderAuthException extends Exception {
		private static final long serialVersionUID = -8668578176118596940L;
		private final long folderId;
		public FolderAuthException(long folderId) {
			this.folderId = folderId;
		}
		
		public long getFolderId() {
			return folderId;
		}
	}
	public UndoController getUndoController();
	/**
	 * Both arguments are non-null; the listener gets the profile that was removed last.
	 */
	public void deleteProfile(@NonNull MailboxProfile lastAccount, @NonNull LogoutLastAccountListener listener);
	public void getContacts(AccessCallBackHolder accessHolder, final CmdCompleteListener cmdListener) throws AccessibilityException;
	/**
	 * In this group of phone, account-deletion and name operations the listener is nullable, and
	 * most of the calls also pass a csrfToken string.
	 */
	public void callForCheckPhone(@NonNull AccessCallBackHolder accessHolder, @NonNull String phone, @NonNull String csrfToken, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void checkPhone(@NonNull AccessCallBackHolder accessHolder, @NonNull String email, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void checkPhoneConfirm(@NonNull AccessCallBackHolder accessHolder, @NonNull String phone, @NonNull String realName, @NonNull String code, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void callForChangePhone(@NonNull AccessCallBackHolder accessHolder, @NonNull String phone, @NonNull String csrfToken, @NonNull String cmd, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void changePhone(@NonNull AccessCallBackHolder accessHolder,@NonNull String csrfToken, @NonNull String phone, @NonNull String accountId, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void changePhoneConfirm(@NonNull AccessCallBackHolder accessHolder,@NonNull String csrfToken, @NonNull String phone, @NonNull String code, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void callForDeleteAccount(@NonNull AccessCallBackHolder accessHolder, @NonNull String csrfToken, @NonNull String email, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void deleteAccount(@NonNull AccessCallBackHolder accessHolder, @NonNull String csrfToken, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	public void deleteAccountConfirm(@NonNull AccessCallBackHolder accessHolder, @NonNull String csrfToken, @NonNull String realName, @NonNull String code, @Nullable CmdCompleteListener cmdListener) throws AccessibilityException;
	/**
	 * Unlike most calls here, it declares no AccessibilityException and keys the session by login.
	 */
	public void terminateSession(@NonNull String login, @Nullable CmdCompleteListener listener);
	public void changeName(String csrfToken, @NonNull AccessCallBackHolder accessHolder, String firstName, String lastName, @Nullable CmdCompleteListener listener) throws AccessibilityException;
	void checkFilterExisting(FilterParameters filterParameters, @Nullable CmdCompleteListener listener);
    public PushFilterEditor getPushFilterEditor();
    public PinStorage getPinStorage();

	/**
	 * Returns a RequestCompleteListener for the started upload, with progress sent to
	 * progressCallback. addAvatar, below, takes a MailboxContext instead of an access holder and
	 * declares no exception.
	 */
	RequestCompleteListener startSendingAvatarImage(String csrfToken, @NonNull AccessCallBackHolder accessHolder, String localPath, ProgressCallback<ChangeAvatarCommand.AvatarProgress> progressCallback, final CmdCompleteListener listener) throws AccessibilityException;
	RequestCompleteListener addAvatar(@NonNull MailboxContext context, String localPath, ProgressCallback<ChangeAvatarCommand.AvatarProgress> progressCallback, final CmdCompleteListener listener);


	/**
	 * @param accessHolder - access holder
	 * @param listener - listener and completion handler
	 * @param mails - list of mails we need to check
	 * @throws AccessibilityException
	 */
	void checkMailsSenderInAddressbook(@NonNull AccessCallBackHolder accessHolder,
									   CmdCompleteListener listener,
									   ProgressCallback<GetEmailsInAddressbookCmd.ProgressData> progressCallback,
									   String... mails) throws AccessibilityException;

	/**
	 * Same shape as checkMailsSenderInAddressbook, but the trailing varargs are ids rather than
	 * mail addresses.
	 */
	void checkThreadsSenderInAddressbook(@NonNull AccessCallBackHolder accessHolder,
									   CmdCompleteListener listener,
									   ProgressCallback<GetEmailsInAddressbookCmd.ProgressData> progressCallback,
									   String... id) throws AccessibilityException;

	/**
	 * Returns a RequestCompleteListener like the avatar calls. Progress is typed by
	 * AttachesCommand.Progress, and the attachments to fetch are given as a collection of
	 * AttachInformation.
	 */
	RequestCompleteListener loadAttaches(@NonNull final AccessCallBackHolder holder, final Collection<AttachInformation> attachIds, String messageId, String fileName, String boundary, ProgressCallback<AttachesCommand.Progress> progressCallback, final CmdCompleteListener listener) throws AccessibilityException;
	/**
	 * Takes the attachments as a collection of Attach objects and reports through the listener.
	 */
	void saveAttachmentToCloud(@NonNull final AccessCallBackHolder holder, final CmdCompleteListener listener, Collection<Attach> attachments) throws AccessibilityException;

	void checkEmailInSystemAddressBook(String login, CmdCompleteListener listener);

	void refreshAttachLinks(AccessCallBackHolder accessHolder, MailMessageContent message, CmdCompleteListener cmdListener) throws AccessibilityException;

	/**
	 * Takes a plain Runnable; isInitialized gives the current state without waiting.
	 */
	void addInitializedListener(Runnable listener);

	/**
	 * Also returns a RequestCompleteListener and sends the attaches as a single string.
	 */
	RequestCompleteListener replyMailMessage(@NonNull AccessCallBackHolder holder, String csrfToken, String attaches, String messageId, CmdCompleteListener listener) throws AccessibilityException;
	void loginInFolder(@NonNull AccessCallBackHolder holder, MailboxContext mailboxContext, MailboxLoginParams params, CmdCompleteListener listener) throws AccessibilityException;
}
