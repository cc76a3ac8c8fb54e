/*
 * Mail list controller that adds an adapter wrapper, a network-state decoration and a spacing
 * decoration. It also keeps a connectivity receiver whose state changes feed the network
 * decoration. The receiver is registered in the constructor and unregistered in onDestroy.
 * setupAdapter must run before onDestroy, because onDestroy uses the wrapper and the decorations
 * it creates. The event callback comes from the overridable createEventCallback.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.MessagesAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.NetworkStateDecoration;
import ru.pelraro.ui.fragments.adapter.WrappedAdapter;
import ru.pelraro.ui.fragments.mailbox.DataEventCallback;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmailCollectorDecoration;
import ru.pelraro.ui.fragments.mailbox.MailItemDecoration;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.safeutils.SafeReceiverRegistrar;

@LogConfig(logTag = "MailItemsController", logLevel = Level.V)
public abstract class MailItemsController<T extends MailItem<?>, ID extends Serializable> extends MailItemsBaseController<T, DataEvent<T>, ID> {

    private static final Log LOG = Log.getLog(MailItemsController.class);

    /**
     * Field initializers run after the super constructor returns, so eventCallback is still null during
     * createRecyclerView.
     */
    private EventCallback<DataEvent<T>> eventCallback = createEventCallback();
    private NetworkStateDecoration decoration;
    private EmailCollectorDecoration spacing;
    private MessagesAdapterWrapper<? extends BaseMailMessagesAdapter<T, ?>> adapterWrapper;
    /**
     * Created and registered right after the super constructor, so the receiver exists before any
     * setupAdapter call.
     */
    private ActiveNetworkStateReceiver networkReceiver;

    protected MailItemsController(MailItemsFragment dataController, final SwipeRefreshLayout refreshLayout, FolderContentListener<DataEvent<T>> dataSource,
                        MailItemDecoration itemDecoration, EditModeController editMode, ID key,
                        @Nullable final MailboxViewFragment filter, Context context) {
        super(dataController, refreshLayout, dataSource, itemDecoration, editMode, key, filter, context);
        networkReceiver = new ActiveNetworkStateReceiver(context);
        // Registers for ConnectivityManager.CONNECTIVITY_ACTION broadcasts through
        // SafeReceiverRegistrar; onDestroy unregisters it.
        SafeReceiverRegistrar.from(getContext()).register(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).execute();
    }

    /**
     * The network decoration is built from the wrapper, the message adapter and this controller.
     * It is added as a listener with isNow false, so it hears only later changes and not the state
     * already known.
     */
    protected void setupAdapter(BaseMailMessagesAdapter<T, ?> messageAdapter, WrappedAdapter<?> adapter) {
        this.adapterWrapper = new MessagesAdapterWrapper<>(getContext(), adapter, messageAdapter);
        this.decoration = new NetworkStateDecoration(adapterWrapper, messageAdapter, this);
        spacing = new EmailCollectorDecoration(getDataManager());
        getRecyclerView().setAdapter(adapterWrapper);
        getRecyclerView().addItemDecoration(decoration);
        getRecyclerView().addItemDecoration(spacing);
        networkReceiver.addListener(decoration, false);
    }

    /**
     * Can be overridden within the package to supply a different callback; the result is stored
     * once and returned by getEvents.
     */
    EventCallback<DataEvent<T>> createEventCallback() {
        return new DataEventCallback<>(this);
    }

    @Override
    public EventCallback<DataEvent<T>> getEvents() {
        return eventCallback;
    }

    @Override
    public MessagesAdapterWrapper<? extends BaseMailMessagesAdapter<T, ?>> getAdapterWrapper() {
        return adapterWrapper;
    }

    /**
     * super.onDestroy first removes the base item decoration. The wrapped adapter is then
     * released, and if it is a banners wrapper holding a banners adapter, that adapter is
     * destroyed as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getRecyclerView().removeItemDecoration(decoration);
        getRecyclerView().removeItemDecoration(spacing);
        adapterWrapper.getWrappedAdapter().release();
        WrappedAdapter<?> adapter = adapterWrapper.getWrappedAdapter();
        if (adapter instanceof BannersAdapterWrapper) {
            BannersAdapter bannersAdapter = ((BannersAdapterWrapper) adapter).getBannersAdapter();
            if (bannersAdapter != null) {
                bannersAdapter.destroy();
            }
        }
        // Unregistered last, after the decoration it feeds has been removed from the list.
        SafeReceiverRegistrar.from(getContext()).unregister(networkReceiver).execute();
    }

    /**
     * Keeps the latest network state, read once at construction and replaced on each change, and
     * passes each change to its listeners in the order they were added.
     */
    protected static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> listeners = new ArrayList<>();
        private NetworkState networkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            networkState = getNetworkState(context, getNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState networkState) {
            this.networkState = networkState;
            for (NetworkStateListener listener : listeners) {
                listener.onStateChanged(networkState);
            }
        }

        /**
         * With isNow true, the new listener is told the current state at once, provided one is
         * known.
         */
        public void addListener(NetworkStateListener listener, boolean isNow) {
            listeners.add(listener);
            if (networkState != null && isNow) {
                listener.onStateChanged(networkState);
            }
        }
    }
}
