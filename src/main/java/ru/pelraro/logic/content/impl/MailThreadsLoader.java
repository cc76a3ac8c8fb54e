/*
 * Supplies folder contents as a mix of single messages, thread representations and meta threads.
 * listFor reads all three from the cache and merges them with MergeMailListCommand. countFor and
 * updateFlags return loaders that check folder access, build a server thread-load command through
 * SyncController and track an analytics event. Those loaders then read results with
 * LoadMailsAndThreads and notify observers. Whether meta threads are included is decided by
 * isMetaThreadsEnabled, from the folder, the incomingOnly flag and the profile's thread setting.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cache.CacheColumns;
import ru.pelraro.data.cache.QueryFilter;
import ru.pelraro.data.cmd.database.LoadMailsAndThreads;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MergeMailListCommand;
import ru.pelraro.logic.cmd.LoadMailsCommand;
import ru.pelraro.logic.cmd.ServerLoadThreadsCommand;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class MailThreadsLoader extends BaseEntityManager<FolderEntity<?>, Long> {

	/**
	 * When false, isMetaThreadsEnabled returns false, so no meta threads are loaded or merged.
	 */
	private final boolean incomingOnly;
	private final Context context;

	public MailThreadsLoader(CommonDataManager dataManager) {
		// Defaults incomingOnly to true, which leaves the meta-thread decision to the folder and
		// thread-setting checks.
		this(dataManager, true);
	}

	public MailThreadsLoader(CommonDataManager dataManager, boolean incomingOnly) {
		super(dataManager);
		context = dataManager.getApplication();
		this.incomingOnly = incomingOnly;
	}

	@Override
	public CrudDataSource.RequestBuilder<CommandObservable<List<FolderEntity<?>>>, ?> listFor(Long entityId) {
		return new ListEntityBuilder(context, getManager(), entityId) {

            @Override
            protected Object loadData() throws AccessibilityException {
                return loadFromCache();
            }

            @Override
            protected AccessChecker configureChecker(AccessChecker accessChecker) {
                // Restricts list access to the folder whose id was passed to listFor.
                return accessChecker.checkFolder(((Long) entityId).longValue());
            }

            // Each of the three sources is copied into a new list before merging. The merge
            // command runs with the context's Arbiter, and its observable is returned.
            protected CommandObservable<List<FolderEntity<?>>> loadFromCache() {
				return new MergeMailListCommand(new MergeMailListCommand.Params(
                        new ArrayList<>(loadMessages()),
                        new ArrayList<>(loadThreads()),
                        new ArrayList<>(loadMetaThreads()),
                        (Long) entityId,
                        pageSize
				)).execute(Arbiter.from(getContext()));
			}
			private List<MailThreadRepresentation> loadThreads() {
				String login = getMailboxContext().getProfile().getLogin();
				// With threads off in the account's settings the folder lists its mails one by one.
				if (!ThreadPreferenceActivity.isThreadsEnabled(context, login)) {
					return Collections.emptyList();
				}
				// Rows are filtered by folder id and account login and capped at pageSize. For
				// example, with pageSize 50 at most 50 thread representations come back.
				return dataManager.getCache().getThreadRepresentations().query(new QueryFilter.Builder(CacheColumns.FOLDER_ID, entityId)
						.equal(CacheColumns.ACCOUNT, login).limit(pageSize).build());
			}

			private List<MailMessage> loadMessages() {
				return dataManager.getCache().getMessages().getFolderMessages(((Long) entityId).longValue(), pageSize);
			}

			private List<MetaThread> loadMetaThreads() {
				// Meta threads are not filtered by folder or page size. When enabled, the whole
				// meta-thread cache goes into the merge.
				if (MailThreadsLoader.this.isMetaThreadsEnabled(((Long) entityId).longValue(), getMailboxContext())) {
					return dataManager.getCache().getMetaThreadsCache().getAll();
				}
				return Collections.emptyList();
			}
		};
	}

	@Override
	public CrudDataSource.CountRequestBuilder<Void, ?> countFor(final Long entityId) {
		return new MoreMailsLoader<Long, FolderEntity<?>>(context, getManager(), entityId) {
            @Override
            public int executeCount() throws AccessibilityException {
                // A failing check throws instead of returning a count.
                getAccessChecker().runChecks();
                return getFolderMessagesCount(getAccessCallBackHolder(), (Long) entityId);
            }

            private int getFolderMessagesCount(AccessCallBackHolder accessContainer, Long folderId) {
                MailBoxFolder folder = getDataManager().getFolder(accessContainer, folderId.longValue());
                // -1 means the folder was not found for this access holder, which keeps it apart
                // from a real count of 0.
                return folder == null ? -1 : folder.getMessagesCount();
            }

			@Override
			void handleResult(LoadMailsParams<Long> lastLoadParams, MailCommand<?, ?> mailCommand) {
				// After the server load, observers of the same folder are notified and
				// prefetchOnCheckNew is called for it.
				getDataManager().notifyFolderChanged(lastLoadParams.getContainerId().longValue());
				getDataManager().prefetchOnCheckNew(lastLoadParams.getContainerId());
			}

			@Override
			@Analytics
			LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> entityLoadParams, RequestInitiator requestInitiator) {
				// The server command is built first. The event is tracked only when the context is
				// not an AnalyticsContext, and the command is returned either way.
				ServerLoadThreadsCommand syncCommand = SyncController.from(MailThreadsLoader.this.context)
						.withInitiator(requestInitiator).loadThreads(entityLoadParams);
				Context context = getContext();
				Map<String, String> params = new LinkedHashMap<>();
				params.put("Event", "ServerRequest_Update");
				if(!(context instanceof AnalyticsContext)) {
					AnalyticsTracker.from(context)
							.trackEvent("MessageList_Event", params);
				}
				return syncCommand;
			}

			@Override
			MailCommand<?, ?> buildLoader(LoadMailsParams<Long> entityLoadParams) {
				// The database loader gets the same meta-thread decision as listFor, so the loaded
				// rows match what the list merges.
				return new LoadMailsAndThreads(MailThreadsLoader.this.context, entityLoadParams,
						MailThreadsLoader.this.isMetaThreadsEnabled(((Long) entityId).longValue(), getMailboxContext()));
			}

			@Override
			protected AccessChecker configureChecker(AccessChecker accessChecker) {
				return accessChecker.checkFolder(((Long) entityId).longValue());
			}
		};
	}

	@Override
	public CrudDataSource.RequestBuilder<Void, ?> updateFlags(Long entityId, int countLoadMails) {
		return new LoadMailsTask<Long, FolderEntity<?>>(context, getManager(), entityId, countLoadMails) {
			@Override
			void handleResult(LoadMailsParams<Long> lastLoadParams, MailCommand<?, ?> mailCommand) {
				// Notifies the account's message content URI rather than one folder, unlike
				// countFor.
				getDataManager().notifyResourceChanged(MailMessage.getContentUri(lastLoadParams.getAccount()));
			}

			@Override
			@Analytics
			LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> entityLoadParams, RequestInitiator requestInitiator) {
				ServerLoadThreadsCommand syncCommand = SyncController.from(MailThreadsLoader.this.context)
						.withInitiator(requestInitiator).loadThreads(entityLoadParams);
				Context context = getContext();
				Map<String, String> params = new LinkedHashMap<>();
				// Differs from countFor only in the event name.
				params.put("Event", "ServerRequest_GetMore");
				if(!(context instanceof AnalyticsContext)) {
					AnalyticsTracker.from(context)
							.trackEvent("MessageList_Event", params);
				}
				return syncCommand;
			}

			@Override
			MailCommand<?, ?> buildLoader(LoadMailsParams<Long> entityLoadParams) {
				return new LoadMailsAndThreads(MailThreadsLoader.this.context, entityLoadParams,
						MailThreadsLoader.this.isMetaThreadsEnabled(((Long) entityId).longValue(), getMailboxContext()));
			}

			@Override
			protected AccessChecker configureChecker(AccessChecker accessChecker) {
				return accessChecker.checkFolder(((Long) entityId).longValue());
			}
		};
	}

	// Meta threads are used only for incoming folders when threads are enabled for the profile
	public boolean isMetaThreadsEnabled(long dstFolder, MailboxContext mailboxContext) {
		// For example, an incoming folder with threads on still yields false when the loader was
		// built with incomingOnly false.
		return MailBoxFolder.isIncoming(dstFolder)
				&& incomingOnly
				&& ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.getProfile());
	}

	@Override
	public String[] getIdColumns() {
		// Lists the folder, message, thread-representation and meta-thread content types, each in
		// dir (set of rows) and item (single row) form.
		return new String[] {
				"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder",
				"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message",
				"vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message",
				"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_thread_representation",
				"vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_thread_representation",
				"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.meta_threads",
				"vnd.android.cursor.item/vnd.aol.mail.login.app.content.meta_threads"
		};
	}
}
