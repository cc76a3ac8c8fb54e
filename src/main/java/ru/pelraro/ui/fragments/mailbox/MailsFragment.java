/*
 * Shows either the current folder's list or one thread's mails, picking the controller in
 * createFolderManager from whether openThread is set. Tapping a thread stores it in openThread and
 * restarts the list. Back presses and folder changes clear it, restarting the list or handing on
 * to the base class. Message taps go to the host activity as header info, and only when the host
 * implements MailListHost. Meta thread taps, their quick actions and selection changes are relayed
 * through inner forwarder classes. Each forwarder does nothing when the folder manager is null or
 * the host lacks the needed interface.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.folders.CommonMailListController;
import ru.pelraro.logic.folders.MailItemsBaseController;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.mailbox.content.folders.ThreadMessagesController;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The mailbox's list: the current folder's mails, threads and meta threads. A tapped mail opens
 * in the host's mail view; a tapped meta thread opens its folder.
 */
@LogConfig(logLevel = Level.D, logTag = "MailsFragment")
public class MailsFragment extends MailsAbstractFragment implements
        MailItemsBaseController.FolderContentListener<List<FolderEntity<?>>>, CommonMailListController.ResultListener,
        CommonMailListAdapter.ItemActionListener {

    private static final Log LOG = Log.getLog(MailsFragment.class);

    /**
     * The thread whose mails the list shows, or null while it shows the folder.
     */
    @Nullable
    private MailThreadRepresentation openThread;

    @Override
    protected MailItemsBaseController<?, ?, ?> createFolderManager() {
        // A new adapter is built on every call. It is wired to the selection and meta thread
        // forwarders, and its item action listener routes message, thread and meta thread taps
        // back to this fragment.
        CommonMailListAdapter adapter = new CommonMailListAdapter(getActivity(), new SelectionForwarder(),
                new MetaThreadForwarder());
        adapter.setItemActionListener(this);
        // With a thread open, the thread controller gets a separate content listener whose data
        // carries only that thread's mails, not folder entities.
        if (openThread != null) {
            return new ThreadMessagesController(this, getRefreshLayout(), new ThreadContentListener(), getItemDecoration(),
                    getEditModeController(), adapter, openThread);
        }
        // The filter stays null unless the activity is also a MailboxViewFragment.
        MailboxViewFragment filter = getActivity() instanceof MailboxViewFragment ? (MailboxViewFragment) getActivity() : null;
        // The fragment itself is passed in three roles, matching the content listener and result
        // listener interfaces it implements, and the list covers the data manager's current
        // folder.
        return new CommonMailListController(this, getRefreshLayout(), this, getItemDecoration(), getEditModeController(),
                getDataManager().getCurrentFolderId(), filter, getActivity(), adapter, this);
    }

    @Override
    public void onTimestamp(long timestamp) {
        LOG.d("folder refreshed at " + timestamp);
    }

    @Override
    public void onSource(CountEvent event) {
        LOG.d("folder has items: " + event.hasItems());
    }

    @Override
    public void onDataReceived(List<FolderEntity<?>> item) {
        LOG.d("list shows " + item.size() + " items");
    }

    @Override
    public void onRefreshResult(RefreshResult result) {
        super.onRefreshResult(result);
    }

    @Override
    public void onListLoaded(int itemsCount) {
        super.onListLoaded(itemsCount);
    }

    @Override
    public void onMessageClicked(@NonNull MailMessage message) {
        // When the host activity does not implement MailListHost, a message tap is silently
        // ignored.
        if (getActivity() instanceof CommonMailListAdapter.MailListHost) {
            ((CommonMailListAdapter.MailListHost) getActivity()).openHeader(HeaderInfoFactory.create(message));
        }
    }

    @Override
    public void onThreadRepresentationClicked(@NonNull MailThreadRepresentation threadRepresentation) {
        LOG.d("thread " + threadRepresentation.getMailThreadId() + " tapped");
        // The thread must be stored before restartList so that rebuilding the list picks the
        // thread controller rather than the folder one.
        openThread = threadRepresentation;
        restartList();
    }

    /**
     * Another folder closes the open thread.
     */
    @Override
    public void onFolderChanged() {
        // Cleared before the base class handles the change, so any list it rebuilds is for the new
        // folder rather than the old thread.
        openThread = null;
        super.onFolderChanged();
    }

    /**
     * Back from a thread's mails goes back to the folder.
     */
    @Override
    public boolean handleBackPressed() {
        // The base class gets the first chance at the press. An open thread closes only when the
        // base class leaves the press unhandled.
        if (super.handleBackPressed()) {
            return true;
        }
        if (openThread != null) {
            openThread = null;
            restartList();
            return true;
        }
        // Returning false lets the host handle back when no thread is open.
        return false;
    }

    @Override
    public void onMetaThreadClicked(@NonNull MetaThread metaThread) {
        MailItemsBaseController<?, ?, ?> folderManager = getFolderManager();
        // With no folder manager yet, the tap is dropped.
        if (folderManager != null) {
            folderManager.getMetaThreadsAdapter().getActions().onOpenFolder(metaThread);
        }
    }

    /**
     * The mails of the open thread: an empty thread shows the empty view.
     */
    private class ThreadContentListener implements MailItemsBaseController.FolderContentListener<DataEvent<MailMessage>> {
        @Override
        public void onTimestamp(long timestamp) {
            // Timestamp and source events from the thread controller reuse the outer fragment's
            // logging handlers.
            MailsFragment.this.onTimestamp(timestamp);
        }

        @Override
        public void onSource(CountEvent event) {
            MailsFragment.this.onSource(event);
        }

        @Override
        public void onDataReceived(DataEvent<MailMessage> item) {
            // Only the mail count is passed on, so a thread with no mails reports zero to
            // onListLoaded.
            onListLoaded(item.getItems().size());
        }
    }

    /**
     * Hands the list's selection changes to the host, which updates its toolbar.
     */
    private class SelectionForwarder implements OnMailItemSelectedListener {
        @Override
        public void onSelectionChanged(int selectedMessageCount, int itemCount, @NonNull SelectionChangedReason reason,
                                       boolean isRetrievingInfo) {
            // Selection changes are dropped when the host does not implement
            // OnMailItemSelectedListener.
            if (getActivity() instanceof OnMailItemSelectedListener) {
                ((OnMailItemSelectedListener) getActivity()).onSelectionChanged(selectedMessageCount, itemCount, reason,
                        isRetrievingInfo);
            }
        }
    }

    /**
     * A meta thread row's quick actions go to the folder manager's meta threads adapter.
     */
    private class MetaThreadForwarder implements MetaThreadActionListener {
        @Override
        public void onDeleteClicked(@NonNull MetaThread thread) {
            MailItemsBaseController<?, ?, ?> folderManager = getFolderManager();
            // Quick actions are dropped while no folder manager exists, the same guard as
            // onMetaThreadClicked.
            if (folderManager != null) {
                folderManager.getMetaThreadsAdapter().onDeleteClicked(thread);
            }
        }

        @Override
        public void onMarkReadClicked(@NonNull MetaThread thread) {
            MailItemsBaseController<?, ?, ?> folderManager = getFolderManager();
            if (folderManager != null) {
                folderManager.getMetaThreadsAdapter().onMarkReadClicked(thread);
            }
        }
    }
}
