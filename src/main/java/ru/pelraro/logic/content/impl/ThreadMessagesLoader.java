/*
 * Provides the request builders for the messages of one mail thread: a cached list read, a count
 * plus refresh, and a paged load of more messages. The list builder queries the message cache
 * directly by thread id and account, excludes four folder ids, and wraps the rows in an already
 * completed observable. The two server-backed builders obtain a thread message sync command from
 * SyncController, log a MessageList_Event naming the request kind, load rows through
 * LoadThreadMessages and notify listeners of the change. All builders share the application
 * context taken from the data manager.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cache.CacheColumns;
import ru.pelraro.data.cache.QueryFilter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadThreadMessages;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LoadMailsCommand;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsMessagesLoader")
class ThreadMessagesLoader extends BaseEntityManager<MailMessage, String> {

    private static final Log LOG = Log.getLog(ThreadMessagesLoader.class);
    private final Context context;

    /**
     * The application context is captured once; the inner builders reach it as
     * ThreadMessagesLoader.this.context for SyncController and LoadThreadMessages.
     */
    ThreadMessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        context = dataManager.getApplication();
    }

    /**
     * The thread id becomes the builder's entityId and is used as the THREAD_ID filter of the
     * cache query.
     */
    @Override
    public CrudDataSource.RequestBuilder<CommandObservable<List<MailMessage>>, ?> listFor(String threadId) throws AccessibilityException {
        return new MessagesLoader(context, getManager(), threadId);
    }

    @Override
    public CrudDataSource.CountRequestBuilder<Void, ?> countFor(String containerId) {
        return new MessagesCountLoader(context, getManager(), containerId);
    }

    /**
     * The thread id and pageSize go to the base task, which pages further messages of that thread
     * through a server sync.
     */
    @Override
    public CrudDataSource.RequestBuilder<Void, ?> updateFlags(String entityId, int pageSize) {
        return new MoreMessagesLoader(context, getManager(), entityId, pageSize);
    }

    /**
     * Content types tied to this loader: the message directory, a single message and the folder
     * directory.
     */
    @Override
    public String[] getIdColumns() {
        return new String[]{"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder"};
    }

    /**
     * Reads one page of a thread's messages from the local cache only, with no server request.
     */
    private class MessagesLoader extends ListEntityBuilder {
        MessagesLoader(Context context, CommonDataManager dataManager, Object entityId) {
            super(context, dataManager, entityId);
        }

        protected CommandObservable<List<MailMessage>> createRequest() {
            // Needs a mailbox context with a profile; the login limits rows to the current
            // account.
            String login = getMailboxContext().getProfile().getLogin();
            // The four FOLDER_ID exclusions keep messages of those folders out of the thread, and
            // pageSize caps the row count; the query runs before the observable is built, so the
            // result is already complete on return.
            return new CompletedObservable<>(dataManager.getCache().getMessages().query(new QueryFilter.Builder()
                    .equal(CacheColumns.THREAD_ID, entityId)
                    .equal(CacheColumns.ACCOUNT, login)
                    .notEqual(CacheColumns.FOLDER_ID, 500002L)
                    .notEqual(CacheColumns.FOLDER_ID, 950L)
                    .notEqual(CacheColumns.FOLDER_ID, 500001L)
                    .notEqual(CacheColumns.FOLDER_ID, 500009L)
                    .limit(pageSize).build()));
        }

        @Override
        protected Object loadData() throws AccessibilityException {
            // Returns the completed observable itself, so callers get the rows with no
            // asynchronous step.
            return createRequest();
        }
    }


    private class MessagesCountLoader extends MoreMailsLoader<String, MailMessage> {

        MessagesCountLoader(Context context, CommonDataManager dataManager, String containerId) {
            super(context, dataManager, containerId);
        }

        /**
         * Access checks run first, so a failing check throws AccessibilityException before any
         * lookup; an unknown thread gives -1, otherwise the thread's actual message count.
         */
        @Override
        public int executeCount() throws AccessibilityException {
            getAccessChecker().runChecks();
            MailThread thread = getDataManager().getThread(getAccessCallBackHolder(), (String) entityId);
            return thread == null ? -1 : thread.getActualMessagesCount();
        }

        @Override
        void handleResult(LoadMailsParams<String> params, MailCommand<?, ?> command) {
            // Signals a change for the thread id carried in params, not for the whole account.
            getDataManager().notifyThreadMessagesChanged(params.getContainerId());
        }

        @Analytics
        @Override
        LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<String> params, RequestInitiator initiator) {
            SyncThreadMessagesCommand command = SyncController.getInstance(ThreadMessagesLoader.this.context)
                    .withInitiator(initiator)
                    .syncThreadMessages(params);
            // getContext() is the builder's own context, which may differ from the application
            // context given to SyncController; only it is checked against AnalyticsContext.
            Context context = getContext();
            Map<String, String> eventParams = new LinkedHashMap<>();
            // "ServerRequest_Update" marks this refresh; the paging builder logs the same event
            // name with "ServerRequest_GetMore".
            eventParams.put("Event", "ServerRequest_Update");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context)
                        .trackEvent("MessageList_Event", eventParams);
            }
            return command;
        }

        @Override
        MailCommand buildLoader(LoadMailsParams params) {
            // Loading goes through createLoadTask, so both builders read rows with
            // LoadThreadMessages on the same application context.
            return createLoadTask(params);
        }

        DatabaseCommand<LoadMailsParams<String>, MailMessage, Integer> createLoadTask(LoadMailsParams<String> params) {
            return new LoadThreadMessages(ThreadMessagesLoader.this.context, params);
        }

    }


    /**
     * Pages further messages of a thread from the server and then signals a change on the
     * account's message content URI, which covers every message list of that account rather than
     * one thread.
     */
    private class MoreMessagesLoader extends LoadMailsTask<String, MailMessage> {

        MoreMessagesLoader(Context context, CommonDataManager dataManager, String entityId, int pageSize) {
            super(context, dataManager, entityId, pageSize);
        }

        @Override
        void handleResult(LoadMailsParams<String> params, MailCommand<?, ?> command) {
            getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
        }

        @Analytics
        @Override
        LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<String> params, RequestInitiator initiator) {
            SyncThreadMessagesCommand command = SyncController.getInstance(ThreadMessagesLoader.this.context)
                    .withInitiator(initiator)
                    .syncThreadMessages(params);
            Context context = getContext();
            Map<String, String> eventParams = new LinkedHashMap<>();
            eventParams.put("Event", "ServerRequest_GetMore");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context)
                        .trackEvent("MessageList_Event", eventParams);
            }
            return command;
        }

        @Override
        MailCommand buildLoader(LoadMailsParams params) {
            return createLoadTask(params);
        }

        DatabaseCommand<LoadMailsParams<String>, MailMessage, Integer> createLoadTask(LoadMailsParams<String> params) {
            return new LoadThreadMessages(ThreadMessagesLoader.this.context, params);
        }
    }

}
