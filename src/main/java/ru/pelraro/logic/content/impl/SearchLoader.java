/*
 * Serves mail search results for a MailboxSearch in three ways. listFor reads matching messages
 * from the local mail cache and leaves out access-restricted folders. countFor reports a result
 * count and loads more pages. updateFlags runs a local search command followed by a server request
 * in one batch. Local and server results both write counts back onto the MailboxSearch, stop the
 * matching search sound tracker and notify observers of the account's message content URI. Server
 * successes also send a search-result analytics event.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cache.CacheSelection;
import ru.pelraro.data.cache.Condition;
import ru.pelraro.data.cache.ConditionSet;
import ru.pelraro.data.cache.MailFields;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SearchLocalCommand;
import ru.pelraro.data.cmd.server.CacheThenServerCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerRequestCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadContainersCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchSelectionVisitor;
import ru.pelraro.logic.cmd.SyncCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.mailbox.cmd.CommandResultListener;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.MailboxSoundController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchLoader")
class SearchLoader extends BaseEntityManager<MailMessage, MailboxSearch> {
    private final static Log LOG = Log.getLog(SearchLoader.class);
    private final Context context;

    SearchLoader(CommonDataManager dataManager) {
		super(dataManager);
        context = dataManager.getApplication();
    }

    @Override
    public CrudDataSource.RequestBuilder<CommandObservable<List<MailMessage>>, ?> listFor(final MailboxSearch param) throws AccessibilityException {
        return new ListEntityBuilder(context, getManager(), param) {
            @Override
            protected CommandObservable<List<MailMessage>> loadData() throws AccessibilityException {

                // A visitor built with the profile's login turns the search into a cache
                // selection.
                MailboxProfile profile = getMailboxContext().getProfile();
                SearchSelectionVisitor cqExpression = new SearchSelectionVisitor(profile.getLogin());
                CacheSelection.Builder selectionBuilder = ((MailboxSearch) entityId).acceptVisitor(cqExpression).getSelectionBuilder();

                restrictFolders(selectionBuilder);

                // withCount caps the selection at the builder's page size.
                CacheSelection selection = selectionBuilder.withCount(pageSize).build();

                // When the selection is too sparse (see hasResults), an empty list is returned
                // without touching the cache.
                if (hasResults(selection)) {
                    return new CompletedObservable<>(dataManager.getCache().getMailsCache().select(selection));
                } else {
                    return new CompletedObservable<>(Collections.<MailMessage>emptyList());
                }

            }

            // Adds one not-equal folder condition for each folder to skip, narrowing the selection
            // in place.
            private void restrictFolders(CacheSelection.Builder selectionBuilder) throws AccessibilityException {
                List<MailBoxFolder> folders = getDataManager().loadFolders(getAccessCallBackHolder());
                MailboxContext mailboxContext = getDataManager().getCurrentProfile();

                for (MailBoxFolder folder : folders) {
                    FolderInfo folderInfo = mailboxContext.getFolder(folder.getId());

                    // A folder is kept when it is not restricted, or when the context knows it and
                    // its restriction text is empty; a restricted folder with no FolderInfo or
                    // with a non-empty restriction is excluded.
                    if (!folder.isAccessRestricted() || (folderInfo != null && TextUtils.isEmpty(folderInfo.getAccessRestriction()))) {
                        continue;
                    }

                    selectionBuilder.notEqual(MailFields.FOLDER_ID, folder.getId());
                }
            }

            // True when the selection has more than one equality condition, any IN or LIKE
            // condition, or more than one not-equal condition; a selection with exactly one
            // equality condition and nothing else gives an empty result.
            private boolean hasResults(ConditionSet<Condition<?, ?>> x) {
                return x.getEqualConditions().size() > 1 || x.getInConditions().size() > 0
                        || x.getLikeConditions().size() > 0 || x.getNotEqualConditions().size() > 1;
            }
        };
    }

    @Override
    public CrudDataSource.CountRequestBuilder<Void, ?> countFor(final MailboxSearch param) {
        return new MoreMailsLoader<MailboxSearch, MailMessage>(context, getManager(), param) {
            @Override
            MailCommand buildLoader(LoadMailsParams params) {
                return createSearchCommand(params);
            }

            @Override
            public int executeCount() throws AccessibilityException {
                // Access checks run first, so a denied search throws before any count is read.
                getAccessChecker().runChecks();
                // When the server reported zero but local results exist, the count is padded by
                // 10; for example, 25 loaded and 0 on the server gives 35.
                if (entityId.getServerItemsCount() == 0 && entityId.getLoadedItemsCount() > 0) {
                    return entityId.getLoadedItemsCount() + 10;
                }
                // -1 marks a search whose count is not known yet.
                if (!entityId.isInitialized()) {
                    return -1;
                }
                return entityId.getServerItemsCount();
            }

            @Override
            <V> void onMoreLoaded(LoadMailsParams<MailboxSearch> params, V commandResult) {
                // Local search results arrive here as DatabaseCommandBase.Result and update the
                // loaded count.
                handleLocalResult(params, (DatabaseCommandBase.Result) commandResult);
            }

            @Override
            void handleResult(LoadMailsParams<MailboxSearch> params, MailCommand<?, ?> cmd) {
                handleServerResult(params, cmd);
            }

            @Override
            SyncCommand<?, ?, ?> buildCommand(LoadMailsParams<MailboxSearch> params, RequestInitiator source) {
                // The server side of the search goes through the sync controller, tagged with the
                // request initiator.
                return SyncController.getInstance(SearchLoader.this.context).withInitiator(source).loadSearchResults(params);
            }

            DatabaseCommand<LoadMailsParams<MailboxSearch>, MailMessage, Integer> createSearchCommand(LoadMailsParams<MailboxSearch> params) {
                return new SearchLocalCommand(SearchLoader.this.context, params);
            }
        };
    }

    @Override
    public CrudDataSource.RequestBuilder<Void, ?> updateFlags(MailboxSearch param, int pageSize) {
        // Uses the same local and server command pair as countFor, but runs it as a batch with the
        // given page limit.
        SearchLoadTask mailsLoadTask = new SearchLoadTask(context, getManager(), param, pageSize) {

            @Override
            MailCommand buildLoader(LoadMailsParams loadMailsParams) {
                return createSearchCommand(loadMailsParams);
            }

            @Override
            <V> void deliverResult(LoadMailsParams<MailboxSearch> params, V commandResult) {
                handleLocalResult(params, (DatabaseCommandBase.Result) commandResult);
            }

            @Override
            void handleResult(LoadMailsParams<MailboxSearch> params, MailCommand<?, ?> cmd) {
                handleServerResult(params, cmd);
            }

            @Override
            SyncCommand<?, ?, ?> buildCommand(LoadMailsParams<MailboxSearch> params, RequestInitiator source) {
                return SyncController.getInstance(SearchLoader.this.context).withInitiator(source).loadSearchResults(params);
            }

            DatabaseCommand<LoadMailsParams<MailboxSearch>, MailMessage, Integer> createSearchCommand(LoadMailsParams<MailboxSearch> params) {
                return new SearchLocalCommand(SearchLoader.this.context, params);
            }
        };
        return mailsLoadTask;
    }

    @Override
    public String[] getIdColumns() {
        // Two MIME types this manager serves: the directory type, then the single-item type.
        return new String[]{
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message"
        };
    }

    private void handleServerResult(LoadMailsParams<MailboxSearch> params, MailCommand<?, ?> cmd) {
        // Only an OK result updates the server count and sends analytics; other results are just
        // logged, but the tracker stop and the notification below run either way.
        if (cmd.getResult() instanceof CommandStatus.OK) {
            // The first container of the result is taken as the refreshed search.
            MailboxSearch outData = (MailboxSearch) ((LoadContainersCommand.Result) ((CommandStatus.OK) cmd.getResult()).getData())
                    .getContainers().get(0);
            params.getContainerId().setServerItemsCount(outData.getServerItemsCount());
            new SearchAnalytics(outData).sendAnalytics(context);
        } else {
            LOG.d("cmd : " + cmd + " reuslt : " + cmd.getResult());
        }
        MailboxSoundController.from(context).getServerSearchTracker().stop();
        getManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    private void handleLocalResult(LoadMailsParams<MailboxSearch> params, DatabaseCommandBase.Result<MailMessage, Integer> result) {
        // A failed local command leaves the loaded count unchanged.
        if (!result.isFailed()) {
            params.getContainerId().setLoadedItemsCount(result.getCount());
        }
        MailboxSoundController.from(context).getLocalSearchTracker().stop();
        getManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    /**
     * Load task that runs the local search command and then the server request, and hands
     * successful local results to deliverResult.
     */
    abstract static class SearchLoadTask extends MailsLoadBuilder<MailboxSearch, MailMessage, SearchLoadTask> {
        private final int limit;

        public SearchLoadTask(Context context, CommonDataManager manager, MailboxSearch param, int limit) {
            super(context, manager, param);
            this.limit = limit;
        }

        @Override
        protected Void loadData() {
            MailboxProfile profile = getMailboxContext().getProfile();
            // limit comes from the constructor and pageSize from the builder; both go into the
            // params shared by the local and server commands.
            final LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), entityId, limit, pageSize);

            ServerRequestCommand resultResolver = new ServerRequestCommand<>(getContext(), getMailboxContext(), buildCommand(params, initiator));
            // CacheThenServerCommand pairs the local loader with the server request, and the
            // listener below sees each finished command.
            dataManager.executeBatch(new CacheThenServerCommand(buildLoader(params), resultResolver), createResultHandler(profile, resultResolver, params), new CommandResultListener() {
                @Override
                public <T> void onResult(MailCommand<?, T> cmd, T commandResult) {
                    // Cancelled commands and failed database results are ignored; this listener
                    // does not handle non-database commands.
                    if (cmd.isCancelled())
                        return;
                    if (cmd instanceof DatabaseCommand) {
                        boolean withError = ((DatabaseCommandBase.Result<?, ?>) commandResult).isFailed();
                        if (withError)
                            return;

                        deliverResult(params, commandResult);
                    }
                }
            });
            // The result type is Void: the data arrives through the listener and the content
            // notifications.
            return null;
        }

        abstract <V> void deliverResult(LoadMailsParams<MailboxSearch> params, V commandResult);
    }

    /**
     * Builds the Search_Result event from the search returned by the server.
     */
    private static class SearchAnalytics extends SearchAnalyticBase {
        private final MailboxSearch search;

        public SearchAnalytics(MailboxSearch newSearch) {
            search = newSearch;
        }

        @Override
        protected MailboxSearch getSearchQuery() {
            return search;
        }

        @Analytics
        public void sendAnalytics(final Context context) {
            // LinkedHashMap keeps the event keys in insertion order.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("result", String.valueOf(hasResult()));
            map.put("tab", String.valueOf(getTab()));
            map.put("unread", String.valueOf(getUnread()));
            map.put("attach", String.valueOf(getAttach()));
            map.put("date", String.valueOf(getDate()));
            map.put("folder", String.valueOf(getFolder()));
            map.put("category", String.valueOf(getCategory()));

            // No event is tracked when the context is an AnalyticsContext.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("Search_Result", map);
            }
        }
    }
}
