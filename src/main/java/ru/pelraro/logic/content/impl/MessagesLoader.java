/*
 * Supplies the plain message list of a folder, without threads or meta threads. listFor returns
 * cached folder messages, capped at the page size, as an already-completed observable. countFor
 * and updateFlags return loaders that check folder access, build a server message-load command
 * through SyncController and track an analytics event. Those loaders then read results with the
 * LoadMails database command and notify observers. A private helper supplies the folder message
 * count and returns -1 when the folder is missing.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadMails;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LoadMailsCommand;
import ru.pelraro.logic.cmd.ServerLoadMessagesCommand;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessagesLoader")
class MessagesLoader extends BaseEntityManager<MailMessage, Long> {

    private Context context;
    private static final Log LOG = Log.getLog(MessagesLoader.class);

    MessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        // The application serves as the context for the commands and analytics built below.
        context = dataManager.getApplication();
    }

    @Override
    public CrudDataSource.RequestBuilder<CommandObservable<List<MailMessage>>, ?> listFor(Long entityId) throws AccessibilityException {
        return new ListEntityBuilder(context, getManager(), entityId) {

            @Override
            protected Object loadData() throws AccessibilityException {
                return loadFromCache();
            }

            @Override
            protected AccessChecker configureChecker(AccessChecker accessChecker) {
                return accessChecker.checkFolder(((Long) entityId).longValue());
            }

            protected CommandObservable<List<MailMessage>> loadFromCache() {
                // The cache result is copied into a new list and wrapped in a CompletedObservable,
                // so callers get data already in hand with no command run.
                List<MailMessage> dataFromCache = new ArrayList<>(dataManager.getCache().getMessages().getFolderMessages(((Long) entityId).longValue(), pageSize));
                return new CompletedObservable<List<MailMessage>>(dataFromCache);
            }

        };
    }

    @Override
    public CrudDataSource.CountRequestBuilder<Void, ?> countFor(final Long entityId) {
        return new MoreMailsLoader<Long, MailMessage>(context, getManager(), entityId) {
            @Override
            MailCommand buildLoader(LoadMailsParams entityLoadParams) {
                return createLoadMailsCommand(entityLoadParams);
            }

            @Override
            public int executeCount() throws AccessibilityException {
                // Checks run first, so a denied folder throws instead of yielding a count. The
                // count itself comes from the outer class's helper.
                getAccessChecker().runChecks();
                return MessagesLoader.this.getFolderMessagesCount(getAccessCallBackHolder(), (Long) entityId);
            }

            @Override
            void handleResult(LoadMailsParams<Long> lastLoadParams, MailCommand<?, ?> mailCommand) {
                // Notifies observers of this folder and calls prefetchOnCheckNew for it after the
                // server load.
                getDataManager().notifyFolderChanged(lastLoadParams.getContainerId().longValue());
                getDataManager().prefetchOnCheckNew(lastLoadParams.getContainerId());
            }

            @Override
            @Analytics
            LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> entityLoadParams, RequestInitiator requestInitiator) {
                // Builds the server message-load command first. ServerRequest_Update is tracked
                // only when the context is not an AnalyticsContext, and the command is returned
                // whether or not the event is tracked.
                ServerLoadMessagesCommand syncCommand = SyncController.from(MessagesLoader.this.context)
                        .withInitiator(requestInitiator).loadMessages(entityLoadParams);
                Context context = getContext();
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Event", "ServerRequest_Update");
                if(!(context instanceof AnalyticsContext)) {
                    AnalyticsTracker.from(context)
                            .trackEvent("MessageList_Event", params);
                }
                return syncCommand;
            }

            // Shared by buildLoader, and returns a new LoadMails on each call.
            DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> createLoadMailsCommand(LoadMailsParams<Long> entityLoadParams) {
                return new LoadMails(MessagesLoader.this.context, entityLoadParams);
            }

            @Override
            protected AccessChecker configureChecker(AccessChecker accessChecker) {
                // The list builder and both loaders restrict access to the same folder id.
                return accessChecker.checkFolder(((Long) entityId).longValue());
            }
        };
    }

    @Override
    public CrudDataSource.RequestBuilder<Void, ?> updateFlags(Long entityId, int countLoadMails) {
        // Passes countLoadMails on to the task. The pipeline matches countFor and differs only in
        // what is notified and in the event name.
        return new LoadMailsTask<Long, MailMessage>(context, getManager(), entityId, countLoadMails) {
            @Override
            MailCommand buildLoader(LoadMailsParams entityLoadParams) {
                return createLoadMailsCommand(entityLoadParams);
            }

            @Override
            void handleResult(LoadMailsParams<Long> lastLoadParams, MailCommand<?, ?> mailCommand) {
                // Notifies the account's whole message content URI instead of one folder.
                getDataManager().notifyResourceChanged(MailMessage.getContentUri(lastLoadParams.getAccount()));
            }

            @Override
            @Analytics
            LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<Long> entityLoadParams, RequestInitiator requestInitiator) {
                ServerLoadMessagesCommand syncCommand = SyncController.from(MessagesLoader.this.context)
                        .withInitiator(requestInitiator).loadMessages(entityLoadParams);
                Context context = getContext();
                Map<String, String> params = new LinkedHashMap<>();
                // Uses the GetMore event, unlike the Update event of countFor.
                params.put("Event", "ServerRequest_GetMore");
                if(!(context instanceof AnalyticsContext)) {
                    AnalyticsTracker.from(context)
                            .trackEvent("MessageList_Event", params);
                }
                return syncCommand;
            }

            DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> createLoadMailsCommand(LoadMailsParams<Long> entityLoadParams) {
                return new LoadMails(MessagesLoader.this.context, entityLoadParams);
            }

            @Override
            protected AccessChecker configureChecker(AccessChecker accessChecker) {
                return accessChecker.checkFolder(((Long) entityId).longValue());
            }
        };
    }

    @Override
    public String[] getIdColumns() {
        // Covers message and folder content types only. Unlike the threads loader, it lists no
        // thread or meta-thread types.
        return new String[] {
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder"
        };
    }

    private int getFolderMessagesCount(AccessCallBackHolder accessContainer, Long folderId) {
        // Looks up the folder through the manager with the caller's access holder. A -1 result
        // means no folder was returned, which callers can tell apart from an empty folder's 0.
        MailBoxFolder folder = getManager().getFolder(accessContainer, folderId.longValue());
        return folder == null ? -1 : folder.getMessagesCount();
    }
}
