/*
 * Buckets a folder's unread message count into coarse string labels for analytics, and sets a flag
 * that is never cleared when no folder is given.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.data.entities.MailBoxFolder;

public class FolderUnreadFormatter implements BannerAnalyticsParams<MailBoxFolder> {
    private boolean folderMissing;

    @Override
    public String format(MailBoxFolder folder) {
        if (folder == null) {
            folderMissing = true;
            return null;
        }

        return bucketUnreadCount(folder.getUnreadMessagesCount());
    }

    private String bucketUnreadCount(int unreadCount) {
        if (unreadCount < 0) {
            return "below0";
        }
        if (unreadCount == 0) {
            return "0";
        }

        // The step grows with the range: 1–100 round up by 10, 101–1000 by 50 (101 gives 150), and
        // 1001–10000 by 500 (1001 gives 1500).
        if (unreadCount <= 100) {
            return roundUpToStep(unreadCount, 10);
        }
        if (unreadCount <= 1000) {
            return roundUpToStep(unreadCount, 50);
        }
        if (unreadCount <= 10000) {
            return roundUpToStep(unreadCount, 500);
        }

        return "over10000";
    }

    private String roundUpToStep(int count, int step) {
        // Rounds up to the next multiple of step: count 23 with step 10 gives (22/10)*10+10 = 30,
        // and an exact multiple such as 50 stays 50 because of the minus one.
        return Integer.toString(((count - 1) / step) * step + step);
    }

    public boolean isFolderMissing() {
        return folderMissing;
    }
}
