/*
 * Sends one inbox-unread analytics event for a folder and profile, waiting on folder cache changes
 * if the folder is not cached yet. observeFolder either sends at once or registers this observer
 * with the data manager. onChanged then repeats the cache lookup on each notification, and once
 * the folder appears it unregisters and sends. The event carries the profile's transport type and
 * a bucketed unread count.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public class InboxUnreadObserver extends ResourceObserver {

    private final CommonDataManager dataManager;
    private final long folderId;
    private final MailboxProfile profile;

    public InboxUnreadObserver(CommonDataManager dataManager, long folderId, @Nullable MailboxProfile profile) {
        super("vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder");
        this.dataManager = dataManager;
        this.folderId = folderId;
        this.profile = profile;
    }

    /**
     * Without a profile nothing is sent or observed, which also keeps loadFolder from calling
     * getLogin on null.
     */
    public void observeFolder() {
        if (profile == null) {
            return;
        }
        MailBoxFolder folder = loadFolder();
        if (folder == null) {
            dataManager.addObserver(this);
        } else {
            sendUnreadAnalytics(dataManager.getApplication(), profile, folder);
        }
    }

    @Override
    public void onChanged() {
        MailBoxFolder folder = loadFolder();
        if (folder != null) {
            // Unregistered before sending, so later change notifications cannot send the event a
            // second time.
            dataManager.removeObserver(this);
            sendUnreadAnalytics(dataManager.getApplication(), profile, folder);
        }
    }

    private MailBoxFolder loadFolder() {
        // The folder cache is keyed by folder id together with the profile's login.
        return (MailBoxFolder) dataManager.getCache().getFolderCache().get(folderId, profile.getLogin());
    }

    @Analytics
    public void sendUnreadAnalytics(Context context, MailboxProfile profile, MailBoxFolder folder) {
        Map<String, String> params = new LinkedHashMap<>();
        ProfileTransportFormatter transportFormatter = new ProfileTransportFormatter();
        // String.valueOf turns a null unread bucket into the text "null", but the skip flags below
        // stop such an event from being tracked.
        params.put("transport", String.valueOf(transportFormatter.format(profile)));
        boolean skipTransport = transportFormatter.isProfileMissing();

        FolderUnreadFormatter unreadFormatter = new FolderUnreadFormatter();
        params.put("inboxUnread2", String.valueOf(unreadFormatter.format(folder)));

        // The event is dropped as a whole if either formatter saw a missing input, rather than
        // being sent with a partial value.
        boolean skipAnalytics = skipTransport || unreadFormatter.isFolderMissing();
        // Contexts that are AnalyticsContext instances never send this event.
        if (!(context instanceof AnalyticsContext) && !skipAnalytics) {
            AnalyticsTracker.from(context)
                    .trackEvent("InboxUnreadCount_Event", params);
        }
    }
}
