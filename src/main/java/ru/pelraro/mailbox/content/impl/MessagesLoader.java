/*
 * Provides three message-list loaders for a folder id: one reads headers from the local cache, one
 * refreshes the folder from the server, and one fetches more messages after an offset. Each
 * anonymous loader supplies what its base loader needs: the folder access check, the total count,
 * the server sync command, the local LoadMails command and the step run after sync. The refresh
 * and get-more sync commands come from LoadMailsRequestFactory and report an analytics event
 * unless the loader context is AnalyticsExempt.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.LoadMailsRequestFactory;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SyncCmd;
import ru.pelraro.mailbox.cmd.LoadMailsRequest;
import ru.pelraro.mailbox.cmd.database.LoadMails;
import ru.pelraro.mailbox.cmd.database.BaseDbCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessagesLoader")
class MessagesLoader extends BaseEntityManager<MailMessage, Long> {

    /**
     * Application context taken from the data manager and reused for the cache loader, the request
     * factory and LoadMails.
     */
    private Context mContext;

    MessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    @Override
    public EntityManager.EntityLoader<List<MailMessage>, ?> getFromCache(Long queryParam) throws AccessibilityException {
        return new FromCacheLoader<Long, MailMessage, FromCacheLoader<Long, MailMessage, ?>>(mContext, getDataManager(), queryParam) {

            protected List<MailMessage> loadInternal() {
                // Headers come from the mail headers cache for the folder id, capped by the
                // loader's limit.
                return mManager.getCache().getMailHeadersCache().getAll(mQueryParam, mLimit);
            }

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                // Reading from the cache still requires access to the requested folder.
                return pendingAccessChecker.addPendingFolderAccessCheck(queryParam);
            }
        };
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(Long queryParam) {
        return new RefreshLoader<Long, MailMessage>(mContext, getDataManager(), queryParam) {
            @Override
            protected int countOfInternal() {
                // The total comes from the folder record, or -1 when the folder is not found.
                return getTotalCount(getAccessCallBackHolder(), mQueryParam);
            }

            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, MailCommand<?, ?> lastCommand) {
                // After a refresh, the data manager prefetches for the synced container.
                getDataManager().prefetchOnCheckNew(params.getContainerId());
            }

            @Analytics
            @Override
            SyncCmd<?, ?, ?> createSyncCmd(LoadMailsParams<Long> lmParams, RequestInitiator requestInitiator) {
                LoadMailsRequest request = LoadMailsRequestFactory.getInstance(mContext)
                        .withInitiator(requestInitiator)
                        .forParams(lmParams);

                Context context = getContext();
                // The map holds a single Event entry that marks this as an update request.
                // Tracking happens before the request is returned and does not change it; with an
                // AnalyticsExempt context nothing is tracked.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Event", "ServerRequest_Update");
                if (!(context instanceof AnalyticsExempt)) {
                    AnalyticsTracker.getInstance(context).trackEvent("MessageList_Event", params);
                }
                return request;
            }

            @Override
            BaseDbCommand<LoadMailsParams<Long>, MailMessage, Integer> createLocalCmd(LoadMailsParams<Long> lmParams) {
                return new LoadMails(mContext, lmParams);
            }

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                // longValue unboxes the id, so a null folder id fails here with
                // NullPointerException.
                return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam.longValue());
            }
        };
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> getMore(Long queryParam, int offset) {
        // Same as refresh except for the offset, the analytics event value and the step run after
        // sync.
        return new GetMoreLoader<Long, MailMessage>(mContext, getDataManager(), queryParam, offset) {
            @Override
            protected int countOfInternal() {
                return getTotalCount(getAccessCallBackHolder(), mQueryParam);
            }

            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, MailCommand<?, ?> lastCommand) {
                // After loading more, only the account's message content URI is notified; no
                // prefetch is done.
                getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
            }

            @Analytics
            @Override
            SyncCmd<?, ?, ?> createSyncCmd(LoadMailsParams<Long> lmParams, RequestInitiator requestInitiator) {
                LoadMailsRequest request = LoadMailsRequestFactory.getInstance(mContext)
                        .withInitiator(requestInitiator)
                        .forParams(lmParams);

                Context context = getContext();
                Map<String, String> params = new LinkedHashMap<>();
                // The event value differs from refresh, so the two server requests are reported
                // separately.
                params.put("Event", "ServerRequest_GetMore");
                if (!(context instanceof AnalyticsExempt)) {
                    AnalyticsTracker.getInstance(context).trackEvent("MessageList_Event", params);
                }
                return request;
            }

            @Override
            BaseDbCommand<LoadMailsParams<Long>, MailMessage, Integer> createLocalCmd(LoadMailsParams<Long> lmParams) {
                return new LoadMails(mContext, lmParams);
            }

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam.longValue());
            }
        };
    }

    /**
     * Looks up the folder through the data manager with the caller's access callbacks. Example: a
     * folder holding 25 messages gives 25, and a folder id that is not found gives -1.
     */
    private int getTotalCount(AccessCallBackHolder callBackHolder, Long queryParam) {
        MailBoxFolder folder = getDataManager().getFolder(callBackHolder, queryParam);
        return folder == null ? -1 : folder.getMessagesCount();
    }
}
