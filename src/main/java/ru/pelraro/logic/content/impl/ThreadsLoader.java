/*
 * Provides the request builders for thread summaries in one folder: a cached list read, a count
 * estimate plus refresh, and a paged load of more threads. Each of the three builders sets its
 * access checker to checkFolder for its folder id. The list builder queries the thread
 * representation cache by folder and account. The count builder compares the folder's message
 * total with the messages that the cached threads cover to decide whether to report extra rows.
 * The server-backed builders get a thread sync command from SyncController, log a Threads_Event,
 * load through LoadThreadRepresentations and notify listeners.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cache.CacheColumns;
import ru.pelraro.data.cache.QueryFilter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadThreadRepresentations;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LoadMailsCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsLoader")
class ThreadsLoader extends BaseEntityManager<MailThreadRepresentation, Long> {

    private static final Log LOG = Log.getLog(ThreadsLoader.class);
    private final Context context;

    /**
     * The application context is captured once and used by the inner builders for SyncController
     * and LoadThreadRepresentations.
     */
    ThreadsLoader(CommonDataManager dataManager) {
        super(dataManager);
        context = dataManager.getApplication();
    }

    /**
     * Also called from ThreadsCountLoader.executeCount to read the cached rows synchronously.
     */
    @Override
    public CrudDataSource.RequestBuilder<CommandObservable<List<MailThreadRepresentation>>, ?> listFor(Long folderId) throws AccessibilityException {
        return new ThreadsLoader.ThreadsRepresentationLoader(context, getManager(), folderId);
    }

    @Override
    public CrudDataSource.CountRequestBuilder<Void, ?> countFor(Long folderId) {
        return new ThreadsCountLoader(context, getManager(), folderId);
    }

    /**
     * The folder id and pageSize go to the base task, which pages further threads of that folder
     * through a server sync.
     */
    @Override
    public CrudDataSource.RequestBuilder<Void, ?> updateFlags(Long entityId, int pageSize) {
        return new MoreThreadsLoader(context, getManager(), entityId, pageSize);
    }

    /**
     * Content types tied to this loader: the thread representation directory, a single
     * representation and the folder directory.
     */
    @Override
    public String[] getIdColumns() {
        return new String[]{"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder"};
    }

    private class ThreadsRepresentationLoader extends ListEntityBuilder {

        ThreadsRepresentationLoader(Context context, CommonDataManager dataManager, Object entityId) {
            super(context, dataManager, entityId);
        }

        /**
         * Unlike the message query, no folder is excluded here: rows are filtered by the folder id
         * from the constructor and by the account login, and capped at pageSize.
         */
        protected CommandObservable<List<MailThreadRepresentation>> createRequest() {
            String login = getMailboxContext().getProfile().getLogin();
            List<MailThreadRepresentation> result = dataManager.getCache().getThreadRepresentations()
                    .query(new QueryFilter.Builder(CacheColumns.FOLDER_ID, entityId)
                            .equal(CacheColumns.ACCOUNT, login)
                            .limit(pageSize)
                            .build());
            return new CompletedObservable<>(result);
        }

        @Override
        protected Object loadData() throws AccessibilityException {
            // Returns the already completed observable, which is what lets executeCount call
            // loadData and then get() without waiting.
            return createRequest();
        }

        @Override
        protected AccessChecker configureChecker(AccessChecker builder) {
            // The cast unboxes the Long folder id held as entityId, so the access check covers the
            // same folder the query reads.
            return builder.checkFolder((long) entityId);
        }
    }

    private class ThreadsCountLoader extends MoreMailsLoader<Long, MailThreadRepresentation> {

        ThreadsCountLoader(Context context, CommonDataManager dataManager, Long entityId) {
            super(context, dataManager, entityId);
        }

        /**
         * Access checks run before the folder lookup; a folder missing from the cache gives -1,
         * otherwise the result is the number of cached threads, raised by ten when they do not
         * cover all of the folder's messages.
         */
        @Override
        public int executeCount() throws AccessibilityException {
            getAccessChecker().runChecks();
            MailBoxFolder folder = (MailBoxFolder) getDataManager()
                    .getCache().getFolderCache().getFolder(entityId);
            if (folder == null) {
                return -1;
            }

            int folderCount = folder.getMessagesCount();
            List<MailThreadRepresentation> threads;
            try {
                // A fresh list builder is used synchronously through loadData and get(); any
                // exception, including an access or cast failure, falls back to an empty list
                // instead of failing the count.
                threads = ((CommandObservable<List<MailThreadRepresentation>>) ((ListEntityBuilder) ThreadsLoader.this.listFor((Long) entityId)).loadData()).get();
            } catch (Exception e) {
                threads = Collections.emptyList();
            }
            // The messages the cached threads cover, summed over each thread's own count, are
            // compared with the folder's messages count.
            int threadCount = countMessages(threads);
            // the folder holds more messages than the cached threads cover
            if (threadCount < folderCount) {
                // Worked case: 30 cached threads covering 95 messages in a folder of 120 give 95 <
                // 120, so 40 is returned; an empty fallback list in a non-empty folder gives 10,
                // and an empty list in an empty folder gives 0.
                return threads.size() + 10;
            }
            return threads.size();
        }


        /**
         * Adds up the per-thread message counts; an empty list gives 0.
         */
        private int countMessages(List<MailThreadRepresentation> threads) {
            int messagesCount = 0;
            for (MailThreadRepresentation thread : threads) {
                messagesCount += thread.getMessagesCount();
            }
            return messagesCount;
        }

        @Override
        void handleResult(LoadMailsParams<Long> params, MailCommand<?, ?> command) {
            // Signals a change for the folder id carried in params rather than for the whole
            // account.
            getDataManager().notifyFolderThreadsChanged(params.getContainerId());
        }

        @Analytics
        @Override
        LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
            SyncThreadsCommand command = SyncController.getInstance(ThreadsLoader.this.context)
                    .withInitiator(initiator)
                    .syncThreads(params);
            Context context = getContext();
            Map<String, String> eventParams = new LinkedHashMap<>();
            // "ServerRequest_Update" marks this refresh; the paging builder sends the same
            // Threads_Event with "ServerRequest_GetMore".
            eventParams.put("Event", "ServerRequest_Update");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context)
                        .trackEvent("Threads_Event", eventParams);
            }
            return command;
        }

        DatabaseCommand<LoadMailsParams<Long>, MailThreadRepresentation, Integer> createLoadTask(LoadMailsParams<Long> params) {
            return new LoadThreadRepresentations(ThreadsLoader.this.context, params);
        }

        @Override
        MailCommand buildLoader(LoadMailsParams params) {
            // Delegates so the rows are loaded by LoadThreadRepresentations on the application
            // context.
            return createLoadTask(params);
        }

        @Override
        protected AccessChecker configureChecker(AccessChecker builder) {
            // Same folder check as the list builder, so the count and the refresh are gated on the
            // folder id just like the cached read.
            return builder.checkFolder((long) entityId);
        }

    }

    /**
     * Pages further threads of a folder from the server and then signals a change on the account's
     * thread representation content URI, which covers every folder's thread list for that account.
     */
    private class MoreThreadsLoader extends LoadMailsTask<Long, MailThreadRepresentation> {

        MoreThreadsLoader(Context context, CommonDataManager dataManager, Long entityId, int pageSize) {
            super(context, dataManager, entityId, pageSize);
        }

        @Override
        void handleResult(LoadMailsParams<Long> params, MailCommand<?, ?> command) {
            getDataManager().notifyResourceChanged(MailThreadRepresentation.getContentUri(params.getAccount()));
        }

        @Analytics
        @Override
        LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
            SyncThreadsCommand command = SyncController.getInstance(ThreadsLoader.this.context)
                    .withInitiator(initiator)
                    .syncThreads(params);
            Context context = getContext();
            Map<String, String> eventParams = new LinkedHashMap<>();
            eventParams.put("Event", "ServerRequest_GetMore");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context)
                        .trackEvent("Threads_Event", eventParams);
            }
            return command;
        }

        DatabaseCommand<LoadMailsParams<Long>, MailThreadRepresentation, Integer> createLoadTask(LoadMailsParams<Long> params) {
            return new LoadThreadRepresentations(ThreadsLoader.this.context, params);
        }

        @Override
        MailCommand buildLoader(LoadMailsParams params) {
            return createLoadTask(params);
        }

        @Override
        protected AccessChecker configureChecker(AccessChecker builder) {
            // The paging request is checked against the same folder id as the other two builders.
            return builder.checkFolder((long) entityId);
        }
    }
}
