/*
 * Implements the ads manager on top of a shared data manager. It hands out builders that load ad
 * parameters and content, send ad statistics, report actions at an ad location and follow tracking
 * links. The location, banner, statistics and redirect builders created here all receive one
 * single-threaded executor named AdsTracker and one command context, so their background commands
 * run one at a time in submission order. The loader chains asynchronous data-manager callbacks and
 * reports to an optional listener. The redirect tracker resolves a link in the background and
 * opens the result on the main thread. Per-screen visit state lives in one private
 * SharedPreferences file.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.NamedThreadFactory;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.server.AdvertisingResult;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.cmd.OpenAdsLinkCommand;
import ru.pelraro.logic.cmd.ProcessAdsActionsCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.BaseEditor;
import ru.pelraro.logic.content.CallbackFactory;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.NoOpHandler;
import ru.pelraro.logic.content.LinkTracker;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompletedObservable;
import ru.pelraro.mailbox.cmd.SimpleCommandExecutor;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.safeutils.SafePackageManager;

public class AdsManagerImpl implements AdsManager {

    /**
     * Declared as CommonDataManager but filled from a DefaultDataManagerImpl in the constructor;
     * it also supplies the application context returned by getContext.
     */
    private final CommonDataManager dataManager;
    /**
     * Created once per manager, and its one worker thread is shared by every builder and tracker
     * made here, so their queued commands never run concurrently.
     */
    private final ExecutorService executor;
    /**
     * Wraps the application's Arbiter; CommandFactoryWrapper decides which executor each command
     * gets.
     */
    private final ru.pelraro.mailbox.cmd.CommandContext commandFactory;

    /**
     * Fetches ad parameters and banner content and reports the outcome to an optional
     * LoadListener. Nothing is requested when ads are off in the settings.
     */
    private static class AdsLoader extends AccessCheckedBuilder<AdsLoader>
            implements AdsManager.LoadAdsRequest<Void, AdsLoader> {

        private final CommonDataManager dataManager;
        private final AdvertisingContentInfo contentInfo;
        /**
         * Stays null unless setListener is called; notifySuccess and notifyError check for null,
         * so a loader without a listener still runs its requests and simply reports nothing.
         */
        private AdsManager.LoadListener listener;

        public AdsLoader(Context context, CommonDataManager dataManager, AdvertisingContentInfo contentInfo) {
            super(context, dataManager);
            this.contentInfo = contentInfo;
            this.dataManager = dataManager;
        }

        @Override
        public Void execute() throws AccessibilityException {
            // Both request chains start back to back and answer through separate callbacks, so one
            // execute can notify the listener from either chain, or from both.
            if (isSettingsVisible()) {
                requestParameters();
                requestBannerAds();
            }
            return null;
        }

        @Override
        public int executeCount() throws AccessibilityException {
            return 0;
        }

        @Override
        public AdsLoader setListener(AdsManager.LoadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Banner content is requested only from this callback, and only when the parameters exist
         * and were refreshed within the last hour. For example, parameters refreshed 10 minutes
         * ago lead to requestBanners, while null parameters or a refresh 2 hours old end the chain
         * with no listener call.
         */
        private void requestParameters() {
            CallbackFactory callback = new CallbackFactory() {
                @Override
                protected DataManager.AdvertisingParamsCallback create() {
                    return new DataManager.AdvertisingParamsCallback() {
                        @Override
                        public void onLoaded(AdvertisingParameters params) {
                            if (!isRefreshNeeded(params)) {
                                requestBanners();
                            }
                        }
                    };
                }
            };
            dataManager.loadAdvertisingParams(callback);
        }

        /**
         * Loaded content reaches onSuccess only when isValid accepts it, and rejected content
         * produces no call at all; an empty result goes to onError.
         */
        private void requestBanners() {
            CallbackFactory callback = new CallbackFactory() {
                @Override
                protected DataManager.AdvertisingContentCallback create() {
                    return new DataManager.AdvertisingContentCallback() {
                        @Override
                        public void onLoaded(AdvertisingContent<?> data) {
                            if (isValid(data)) {
                                notifySuccess(data);
                            }
                        }

                        @Override
                        public void onEmpty() {
                            notifyError();
                        }
                    };
                }
            };
            dataManager.loadAdvertisingContent(contentInfo, callback);
        }

        /**
         * Asks the data manager to send statistics for contentInfo and reports the returned
         * content only when the result is fresh, valid for the selected folder and of a reloadable
         * kind.
         */
        private void requestBannerAds() {
            CallbackFactory callback = new CallbackFactory() {
                @Override
                protected DataManager.AdvertisingStatisticCallback create() {
                    return new DataManager.AdvertisingStatisticCallback() {
                        @Override
                        public void onLoaded(AdvertisingResult result) {
                            // Only the first content is used; the code expects at least one
                            // element, since next() on an empty iterator throws
                            // NoSuchElementException.
                            AdvertisingContent ad = (AdvertisingContent) result.getContents().iterator().next();
                            // The checks short-circuit in order: a result timestamp more than an
                            // hour old skips the rest, while one 30 minutes old passes and the
                            // folder and reload checks decide.
                            boolean result2 = !isExpired(result.getTimestamp());
                            result2 = result2 && isValid(ad);
                            result2 = result2 && shouldReload(ad);
                            if (result2) {
                                notifySuccess(ad);
                            }
                        }

                        @Override
                        public void onEmpty() {
                            notifyError();
                        }
                    };
                }
            };
            dataManager.sendAdvertisingStatistic(contentInfo, callback);
        }

        private void notifySuccess(AdvertisingContent<?> data) {
            if (listener != null) {
                listener.onSuccess(data);
            }
        }

        private void notifyError() {
            if (listener != null) {
                listener.onError();
            }
        }

        /**
         * Only BANNERS content is cast and checked against the selected folder; every other type
         * passes.
         */
        private boolean isValid(AdvertisingContent<?> data) {
            return data.getType() != Advertising.Type.BANNERS || isFolderAllowed((BannersContent) data);
        }

        /**
         * Interstitial content always qualifies, banners only when their settings enable
         * foreground reload, and any other type never does.
         */
        private boolean shouldReload(AdvertisingContent<?> data) {
            return data.getType() == Advertising.Type.INTERSTITIAL ||
                    data.getType() == Advertising.Type.BANNERS && ((BannersContent) data).getSettings().isForegroundReloadEnabled();
        }

        /**
         * The settings are asked about the folder currently selected in the data manager, so the
         * same banner can pass in one folder and fail in another.
         */
        private boolean isFolderAllowed(BannersContent branding) {
            return branding.getSettings().isFolderAllowed(dataManager.getSelectedFolderId());
        }

        /**
         * Null parameters count as needing a refresh, as does a last refresh more than an hour
         * old.
         */
        private boolean isRefreshNeeded(AdvertisingParameters params) {
            return params == null || isExpired(params.getLastRefresh());
        }

        // Older than one hour
        private boolean isExpired(long refreshTime) {
            // The comparison is strict: a refreshTime exactly 3,600,000 ms ago is not expired,
            // while one 3,600,001 ms ago is.
            return System.currentTimeMillis() - refreshTime > 3600000L;
        }

        private boolean isSettingsVisible() {
            return BaseSettingsActivity.isAdsEnabled(getContext());
        }

        @Override
        public AdsLoader withLimit(int count) {
            return this;
        }

        @Override
        public AdsLoader withInitiator(RequestInitiator initiator) {
            return this;
        }

        @Override
        public AdsLoader withCallback(DataManager.ResultHandler<DataManager.HeaderEventCallback> handler) {
            return this;
        }

        @Override
        public AdsLoader withFlag(boolean flag) {
            return this;
        }
    }

    /**
     * Follows an ad tracking URL: resolves it in the background and opens the redirect it yields,
     * or on failure tries a market intent and logs an analytics event.
     */
    private static class AdsRedirectTracker implements LinkTracker {

        private final String url;
        private final Context context;
        private final ExecutorService executor;
        private final ru.pelraro.mailbox.cmd.CommandContext commandFactory;

        public AdsRedirectTracker(Context context, String url, ExecutorService executor, ru.pelraro.mailbox.cmd.CommandContext commandFactory) {
            this.context = context;
            this.url = url;
            this.executor = executor;
            this.commandFactory = commandFactory;
        }

        /**
         * Returns at once. The OpenAdsLinkCommand runs on the shared executor, its completion is
         * observed on the main thread, and onLinkResolved then picks what to open. packageName is
         * only carried through for the failure path.
         */
        @Override
        public LinkTracker trackRedirect(final String packageName) {
            final OpenAdsLinkCommand trackingCmd = new OpenAdsLinkCommand(context, this.url);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    trackingCmd.execute(commandFactory)
                            .observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
                                @Override
                                public void onComplete() {
                                    onLinkResolved(trackingCmd, packageName);
                                }
                            });
                }
            });
            return this;
        }

        /**
         * Opens the redirect only when the status is OK and carries a non-null string. Any other
         * outcome, including OK with null data, falls through to reportError with the value that
         * came in as packageName.
         */
        private void onLinkResolved(OpenAdsLinkCommand trackingCmd, String url) {
            CommandStatus<?> result = (CommandStatus<?>) trackingCmd.getResult();
            if (ServerStatusChecker.statusOK(result)) {
                String redirectUrl = (String) result.getData();
                if (redirectUrl != null) {
                    startRedirect(redirectUrl);
                    return;
                }
            }
            reportError(url);
        }

        private void startRedirect(String url) {
            startIfResolvable(new PlayMarketIntentFactory(context).createViewIntent(url));
        }

        /**
         * Tries the market intent before logging. The MessageList_Banner_Error event with
         * Error=TrackingRedirectFailed is sent only when the context is not an AnalyticsContext.
         */
        @Analytics
        private void reportError(String url) {
            startIfResolvable(new PlayMarketIntentFactory(context).createMarketIntent(url));

            Context context = getContext3();
            Map<String, String> event = new LinkedHashMap<>();
            event.put("Error", "TrackingRedirectFailed");
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("MessageList_Banner_Error", event);
            }
        }

        private void startIfResolvable(Intent intent) {
            // The lookup falls back to an empty list, so a failed query behaves like having no
            // handler and nothing is started instead of startActivity throwing for an unresolvable
            // intent.
            if (!((List) SafePackageManager.from(context).queryIntentActivities(intent, 0)
                    .withDefault(new ArrayList<>()).get()).isEmpty()) {
                context.startActivity(intent);
            }
        }

        protected Context getContext3() {
            return context;
        }
    }

    /**
     * Base for the ad action builders: it keeps an optional completion callback and runs mail
     * commands on the executor and command context supplied by AdsManagerImpl.
     */
    public static abstract class AbstractAdsCommand<T extends AbstractAdsCommand<?>> extends AccessCheckedBuilder<T> implements BaseEditor<T> {

        @Nullable
        private DataManager.ResultHandler<DataManager.CompletedCallback> callback;
        private final ExecutorService executor;
        private final ru.pelraro.mailbox.cmd.CommandContext commandFactory;

        public AbstractAdsCommand(Context context, CommonDataManager dataManager,
                                  ExecutorService executor, ru.pelraro.mailbox.cmd.CommandContext commandFactory) {
            super(context, dataManager);
            this.executor = executor;
            this.commandFactory = commandFactory;
        }

        @Override
        public T start() {
            runCommand(new ProcessAdsActionsCommand(getContext()));
            return thisImpl();
        }

        /**
         * The command runs on the executor's thread, not the caller's, so runCommand returns
         * before the command has run.
         */
        protected void runCommand(final ru.pelraro.mailbox.cmd.MailCommand command) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    command.execute(commandFactory);
                }
            });
        }

        @Override
        public T setCallback(DataManager.ResultHandler<DataManager.CompletedCallback> callback) {
            this.callback = callback;
            return thisImpl();
        }

        @NonNull
        protected DataManager.ResultHandler<DataManager.CompletedCallback> getCallbackOrDefault() {
            // Gives a new NoOpHandler when no callback is set, so data-manager calls never receive
            // a null handler.
            return callback != null ? callback : new NoOpHandler<>();
        }

    }

    /**
     * dataManager must be assigned before the Arbiter line, because getContext reads the
     * application from it.
     */
    public AdsManagerImpl(DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("AdsTracker"));
        this.commandFactory = new CommandFactoryWrapper(Arbiter.from(getContext()));
    }

    @Override
    public BaseEditor<? extends BaseEditor<?>> createLocationAds(AdLocation.Type type) {
        return new LocationAdsCommand(getContext(), dataManager, type, executor, commandFactory);
    }

    @Override
    public BaseEditor<? extends BaseEditor<?>> createLocationBanners(AdLocation.Type type) {
        return new AdBannerTracker(getContext(), dataManager, type, executor, commandFactory);
    }

    @Override
    public BaseEditor<? extends BaseEditor<?>> createStatisticsSender(List<AdsStatistic> statistics) {
        return new AdsStatisticsCommand(getContext(), dataManager, executor, commandFactory, statistics);
    }

    @Override
    public LinkTracker createRedirectTracker(String redirectUrl) {
        return new AdsRedirectTracker(getContext(), redirectUrl, executor, commandFactory);
    }

    @Override
    public String[] getSupportedTypes() {
        return new String[0];
    }

    @Override
    public void markScreenVisited(AdsManager.Screen screen) {
        // The Screen reads and writes its own visit state in the shared preferences file;
        // shouldShowOnScreen reads the same file.
        screen.visited(getPrefs());
    }

    @Override
    public boolean shouldShowOnScreen(AdsManager.Screen screen, BannersContent content) {
        return screen.shouldShow(getPrefs(), content);
    }

    private SharedPreferences getPrefs() {
        // All screen-visit state shares this preferences file.
        return getContext().getSharedPreferences("ads_manager_shared", Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        return dataManager.getApplication();
    }

    @Override
    public CrudDataSource.RequestBuilder<CommandObservable<List<AdvertisingContent<?>>>, ?> createContentRequest(final AdvertisingContentInfo info) throws AccessibilityException {
        // loadData returns an already completed observable holding an empty list, so this request
        // yields no content.
        return new BaseEntityManager.ListEntityBuilder(getContext(), dataManager, info) {
            @Override
            protected CommandObservable<List<AdvertisingContent<?>>> loadData() {
                return new CompletedObservable<>(Collections.<AdvertisingContent<?>> emptyList());
            }
        };
    }

    @Override
    public AdsManager.LoadAdsRequest<Void, ?> createFetchCommand(AdvertisingContentInfo info) {
        return new AdsLoader(getContext(), dataManager, info);
    }

    @Override
    public CrudDataSource.CountRequestBuilder<Void, ?> createIndexedRequest(AdvertisingContentInfo info, int start) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns a new SimpleCommandExecutor for the unnamed getExecutor and delegates lookups by
     * command name to the wrapped Arbiter context.
     */
    private static class CommandFactoryWrapper implements ru.pelraro.mailbox.cmd.CommandContext {

        private ru.pelraro.mailbox.cmd.CommandContext factory;

        private CommandFactoryWrapper(ru.pelraro.mailbox.cmd.CommandContext factory) {
            this.factory = factory;
        }

        @Override
        public CommandExecutor getExecutor() {
            return new SimpleCommandExecutor();
        }

        @Override
        public CommandExecutor getExecutor(String commandName) {
            return factory.getExecutor(commandName);
        }
    }
}
