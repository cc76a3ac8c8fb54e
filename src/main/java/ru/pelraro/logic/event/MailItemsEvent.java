/*
 * Base for paged mail list events owned by a MailItemsFragment. Each access builds a paged loader
 * through the parent and then asks it for more at once; loadMore and refresh drive that same
 * loader later. The listener forwards every loader callback to the fragment's receiver, and
 * subclasses decide how a loaded result updates or clears the list. Cancellation releases the
 * loader and, unless the root screen is shown, clears the task and starts ClearTaskActivity.
 */
package ru.pelraro.logic.event;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.callhandler.ItemsCallHandlerFactory;
import ru.pelraro.logic.callhandler.items.ItemsCallHandler;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailItemsEvent")
public abstract class MailItemsEvent<T extends FolderEntity<?>, ID extends Serializable, R>
        extends FragmentUseCaseEvent<MailItemsFragment, PagedContentLoader.PagedContentListener<R>,
        PagedContentLoader<ID, R>> {

    private static final long serialVersionUID = 4302815229560230892L;

    /**
     * Set once at construction and read by subclasses through getParams.
     */
    private final Params<ID> mParams;

    public MailItemsEvent(MailItemsFragment fragment,
                          Params<ID> params,
                          ItemsCallHandler<R> callHandler) {
        // The items handler is wrapped in a factory so the parent's attach, detach and handle
        // logic works with it.
        super(fragment, new ItemsCallHandlerFactory<>(callHandler));
        mParams = params;
    }

    @Override
    public void access(AccessCallBackHolder callback) throws AccessibilityException {
        // The parent runs first, releasing any old loader and creating and observing the new one,
        // so the request below goes to the new loader.
        super.access(callback);

        PagedContentLoader<ID, R> loader = getUseCase();
        if (loader != null) {
            loader.loadMore();
        }
    }

    /**
     * Asks the loader for items starting at the given index; does nothing before the first access.
     */
    public void loadMore(int index) {
        PagedContentLoader<ID, R> loader = getUseCase();
        if (loader != null) {
            loader.loadFrom(index);
        }
    }

    /**
     * Reloads through the current loader; does nothing before the first access.
     */
    public void refresh() {
        PagedContentLoader<ID, R> loader = getUseCase();
        if (loader != null) {
            loader.refresh();
        }
    }

    @Override
    @NonNull
    protected PagedContentLoader.PagedContentListener<R> createListener(@NonNull final MailItemsFragment fragment) {
        // Each callback looks up the fragment's receiver when it fires rather than caching it, so
        // it uses whatever receiver the fragment holds at that moment.
        return new PagedContentLoader.PagedContentListener<R>() {
            @Override
            public void onTimestamp(long timestamp) {
                getReceiver(fragment).onFolderRefreshed(timestamp);
            }

            @Override
            public void onItem(R item) {
                // How a result changes the list is left to the subclass.
                updateList(getReceiver(fragment), item);
            }

            @Override
            public void onSource(CountEvent source) {
                getReceiver(fragment).onDataLoaded(source);
            }

            @Override
            public void onHasMore(boolean hasMore) {
                getReceiver(fragment).onStatusChanged(hasMore);
            }

            @Override
            public void onResult(RefreshResult refreshResult) {
                getReceiver(fragment).onRefreshResult(refreshResult);
            }

            @Override
            public void onStart() {
                // The loader's start callback reaches the receiver as onFinished.
                getReceiver(fragment).onFinished();
            }

            @Override
            public void onRefreshing(boolean refreshing) {
                // The refreshing flag is passed on as a network change.
                getReceiver(fragment).onNetworkChanged(refreshing);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
        // Base handling runs first. The list is cleared only when a receiver and a data manager
        // are both present and the selected folder is the denied one.
        super.onFolderAccessDenied(callback, folder);
        EventCallback<R> receiver = getReceiver();
        CommonDataManager manager = getDataManager();
        if (receiver != null && manager != null) {
            long selectedFolder = manager.getSelectedFolderId();
            // Selected folder 7 with denied folder 7 clears the list; a denied folder 8 leaves it.
            if (selectedFolder == folder.getId()) {
                clearList(receiver);
            }
        }
    }

    @Override
    public boolean onCancelled() {
        MailItemsFragment owner = getOwner();
        // Acts only while the fragment is added; otherwise no cleanup happens here.
        if (owner != null && owner.isAdded()) {

            PagedContentLoader<ID, R> loader = getUseCase();
            if (loader != null) {
                // The loader is released but the reference kept, so a later attach observes it
                // again.
                loader.release();
            }

            // The cast assumes the hosting activity is a BaseMailActivity, or a ClassCastException
            // is thrown.
            BaseMailActivity activity = (BaseMailActivity) owner.getActivity();
            if (activity != null) {
                // When the root screen is shown nothing more happens; otherwise the current task
                // is cleared, ClearTaskActivity starts in a new task and this activity finishes.
                if (!activity.isRootScreenShown()) {
                    Intent intent = new Intent(activity, ClearTaskActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }
        // Always false, on every path, whatever was done above.
        return false;
    }

    protected Params<ID> getParams() {
        return mParams;
    }

    @Nullable
    private MailItemsFragment<EventCallback<R>> findReceiverHolder() {
        MailItemsFragment owner = getOwner();
        return owner != null ? asReceiverHolder(owner) : null;
    }

    @CheckForNull
    @Nullable
    protected EventCallback<R> getReceiver() {
        // Nullable lookup for code that runs without a fragment at hand, such as the access-denied
        // handling.
        MailItemsFragment<EventCallback<R>> holder = findReceiverHolder();
        return holder != null ? holder.getReceiver() : null;
    }

    @NonNull
    protected EventCallback<R> getReceiver(@NonNull MailItemsFragment fragment) {
        return asReceiverHolder(fragment).getReceiver();
    }

    // Views the owner as a holder of this event's receiver type
    private MailItemsFragment<EventCallback<R>> asReceiverHolder(@NonNull MailItemsFragment owner) {
        return owner;
    }

    /**
     * Called for each loaded result; subclasses pass it and its item count to the receiver.
     */
    protected abstract void updateList(EventCallback<R> receiver, R items);

    /**
     * Called on access denial for the selected folder; subclasses send an empty result with a
     * count of zero.
     */
    protected abstract void clearList(EventCallback<R> receiver);

    /**
     * Container id plus meta-thread flag, serializable, with value equality over both.
     */
    public static class Params<ID> implements Serializable {

        private static final long serialVersionUID = 8859795584511865387L;

        private final ID containerId;

        private final boolean isMetaThreadAllowed;

        /**
         * containerId may be null; equals compares it with Objects.equals.
         */
        public Params(ID containerId, boolean isMetaThreadAllowed) {
            this.containerId = containerId;
            this.isMetaThreadAllowed = isMetaThreadAllowed;
        }

        public ID getContainerId() {
            return containerId;
        }

        public boolean isMetaThreadAllowed() {
            return isMetaThreadAllowed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            Params params = (Params) o;
            // Params(1L, true) equals Params(1L, true) but not Params(1L, false) or Params(2L,
            // true).
            return isMetaThreadAllowed == params.isMetaThreadAllowed
                    && Objects.equals(containerId, params.containerId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, keeping equal params in the same hash
            // bucket.
            return Objects.hash(containerId, isMetaThreadAllowed);
        }

    }

}
