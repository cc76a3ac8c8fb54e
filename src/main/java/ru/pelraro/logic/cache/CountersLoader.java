/*
 * Computes three message counters for the currently selected folder and pushes them to a
 * registered result handler. observe stores the handler, computes once at once, then subscribes to
 * content changes and cloud-info events. Each of those events recomputes all counters from scratch
 * inside an access session. release drops both subscriptions. The handler must be set before any
 * recompute, since each one delivers through it.
 */
package ru.pelraro.logic.cache;

import java.util.Objects;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;

public class CountersLoader extends ContentAccessor implements ContentObserver, DataManager.UserCloudCallback,
        DataSource2<CountersLoader.CountersListener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    /**
     * Stays null until observe; computeCounters delivers through it, so no reload may run before
     * observe assigns it.
     */
    private DataManager.ResultHandler<CountersListener> listener;

    public CountersLoader(DataManager dataManager, ObservableContent content, AccessSource contentManager) {
        super(contentManager);
        this.content = content;
        this.dataManager = dataManager;
    }

    @Override
    public void observe(DataManager.ResultHandler<CountersListener> listener) {
        // Assigned before reloadCounters because the first computation delivers through this
        // handler.
        this.listener = listener;
        // Delivers the current counters at once instead of waiting for the first change event.
        reloadCounters();
        content.observe(this);
        dataManager.addUserCloudListener(this);
    }

    @Override
    public void release() {
        // Unregisters from both sources that observe subscribed to; the stored handler is kept.
        content.release(this);
        dataManager.removeUserCloudListener(this);
    }

    @Override
    public String[] getContentTypes() {
        // Changes to accounts, folders, messages and thread representations, as list or single
        // item, all cause a recompute.
        return new String[]{
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_thread_representation"
        };
    }

    @Override
    public void onContentChanged() {
        // Every change recomputes all three counters; nothing compares the new values with the
        // last ones delivered.
        reloadCounters();
    }

    @Override
    public void onCloudInfo(MailboxContext mailboxContext) {
        reloadCounters();
    }

    private void reloadCounters() {
        // The DataManager lookups need an AccessCallBackHolder, which only an access session
        // supplies.
        accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                computeCounters(accessCallBack);
            }
        });
    }

    private void computeCounters(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        // The value from getSelectedFolderId serves as the folder id for every lookup below.
        long currentFolderId = dataManager.getSelectedFolderId();

        // Unread in other folders counted only for regular folders
        int unreadInOther = !MailBoxFolder.isVirtual(currentFolderId) ? dataManager.getUnreadCount(accessCallBack, currentFolderId) : 0;
        // A missing folder is allowed: both folder counts then fall back to 0, for example
        // Counters(unreadInOther, 0, 0).
        MailBoxFolder folder = dataManager.getFolder(accessCallBack, currentFolderId);
        int currentCount = folder != null ? folder.getMessagesCount() : 0;
        int unreadInCurrentFolder = folder != null ? folder.getUnreadMessagesCount() : 0;

        // The snapshot is final so the anonymous callback below can capture it; the handler
        // decides when onValue runs.
        final Counters counters = new Counters(unreadInOther, currentCount, unreadInCurrentFolder);
        listener.handle(new DataManager.ValueCallback2<CountersListener>() {
            @Override
            public void onValue(CountersListener listener) {
                listener.onCountersChanged(counters);
            }
        });
    }

    /**
     * Immutable snapshot of the three counts; equals and hashCode cover all three fields, so two
     * snapshots with the same numbers compare equal.
     */
    public static class Counters {

        private final int unreadInOtherFolders;
        private final int counterInCurrentFolder;
        private final int unreadInCurrentFolder;

        public Counters(int unreadInOtherFolders, int counterInCurrentFolder, int unreadInCurrentFolder) {
            this.unreadInOtherFolders = unreadInOtherFolders;
            this.counterInCurrentFolder = counterInCurrentFolder;
            this.unreadInCurrentFolder = unreadInCurrentFolder;
        }

        /**
         * Only this count has a getter; the other two are readable only through equals and
         * toString.
         */
        public int getUnreadInOtherFolders() {
            return unreadInOtherFolders;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Counters)) return false;
            Counters counters = (Counters) o;
            return unreadInOtherFolders == counters.unreadInOtherFolders &&
                    counterInCurrentFolder == counters.counterInCurrentFolder &&
                    unreadInCurrentFolder == counters.unreadInCurrentFolder;
        }

        @Override
        public int hashCode() {
            return Objects.hash(unreadInOtherFolders, counterInCurrentFolder, unreadInCurrentFolder);
        }

        @Override
        public String toString() {
            return "Counters{" +
                    "mUnreadInOtherFolders=" + unreadInOtherFolders +
                    ", mCounterInCurrentFolder=" + counterInCurrentFolder +
                    ", mUnreadInCurrentFolder=" + unreadInCurrentFolder +
                    '}';
        }
    }

    /**
     * Receives each freshly computed snapshot, once per recompute.
     */
    public interface CountersListener {

        void onCountersChanged(Counters counters);
    }
}
