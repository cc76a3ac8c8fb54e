/*
 * Shows a folder's content grouped as threads. The constructor builds a ThreadsAdapter over a
 * headers accessor keyed by the folder id, sets up a progress plate adapter and passes it in the
 * config of a banner wrapper, registers the plate for the wrapper's scroll, click and load events,
 * and hands both the plain adapter and the wrapper to the superclass. Each time the controller is
 * applied, the headers accessor is refreshed. destroy passes the plate to b and releases it,
 * matching the a call made in the constructor.
 */
package ru.pelraro.mailbox.content.folders;

import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.AdapterListeners;
import ru.pelraro.fragments.adapter.BannerAdapterWrapper;
import ru.pelraro.fragments.adapter.BannerProvider;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.CustomIdDecorator;
import ru.pelraro.fragments.adapter.ProgressPlateAdapter;
import ru.pelraro.fragments.adapter.SpacingDecoration;
import ru.pelraro.fragments.adapter.ThreadsAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsHeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsKind;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.ThreadHeaderInfo;
import ru.pelraro.mailbox.MailDataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.impl.ThreadsManagerFactory;

public class ThreadsController extends MailItemsController<MailThreadRepresentation> {

    private final ThreadsAdapter mAdapter;
    private ProgressPlateAdapter mPlateAdapter;

    public ThreadsController(MailboxFragment mailboxFragment, SwipeRefreshLayout refreshLayout, MailDataManager mailDataManager,
                             BaseMessagesController.OnRefreshControllerCallback<MailThreadRepresentation> callback, EditModeController editModeController, MailBoxFolder folder) {
        // createHeadersAccessor is static because it has to run inside the super call, before any
        // field of this object is assigned.
        super(refreshLayout, callback, MailItemsKind.forThreads(), editModeController, createHeadersAccessor(mailboxFragment, folder.getId()), mailboxFragment.getActivity());

        // Built after super so that getContext and getHeadersAccessor can already be called.
        mAdapter = new ThreadsAdapter(getContext(), mailDataManager, getHeadersAccessor());
        mPlateAdapter = new ProgressPlateAdapter(mailboxFragment.getActivity());
        // The same plate adapter is passed to b in destroy just before it is released, so this
        // call and that one come as a pair.
        getConnectionClassManager().a(mPlateAdapter);
        final BannerAdapterWrapper.Config config = new BannerAdapterWrapper.Config(mPlateAdapter);
        config.addDecoration(new SpacingDecoration(0, 0));
        final BannerProvider provider = new BannerProvider(getContext(), mailboxFragment.getActivity());
        final BannerAdapterWrapper wrapper =
                new BannerAdapterWrapper(mAdapter, getThreadsAdapterDecorator(mAdapter), provider, config);
        // When the wrapper exposes no listeners, the plate gets no scroll, click or load events.
        // Otherwise each cast below throws ClassCastException unless ProgressPlateAdapter
        // implements that listener interface.
        if (wrapper.getListeners() != null) {
            wrapper.getListeners().addScrollListener((AdapterListeners.ScrollListener) mPlateAdapter);
            wrapper.getListeners().addClickListener((AdapterListeners.ClickListener) mPlateAdapter);
            wrapper.getListeners().addLoadListener((AdapterListeners.LoadListener) mPlateAdapter);
        }
        // mAdapter stays the data adapter returned by getMailsAdapter, and the wrapper built
        // around it is what setAdapters gets as its second argument.
        setAdapters(mAdapter, wrapper);
    }

    private static HeadersAccessor createHeadersAccessor(MailboxFragment mailboxFragment, Long id) {
        return new MailItemsHeadersAccessor<>(mailboxFragment, new ThreadsManagerFactory(), id);
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // Runs after the superclass has applied the controller, so the thread headers reload on
        // every apply.
        getHeadersAccessor().refresh();
    }

    @Override
    public String getMailItemClickName() {
        return "ThreadClick";
    }

    private CustomIdDecorator.Provider getThreadsAdapterDecorator(ThreadsAdapter adapter) {
        // The custom id of a row is the id of its thread's last message. A thread whose last
        // message is "m2" gets id "m2", and that id changes when a newer message becomes the last.
        return new CustomIdDecorator.Provider<BaseMailMessagesAdapter.ItemsAdapter<ThreadsAdapter.ThreadItemHolder, MailThreadRepresentation>, String>(adapter) {
            @Override
            public String getCustomId(int position) {
                return ((MailThreadRepresentation) ((ThreadsAdapter) getAdapter()).getItem(position)).getLastMessageId();
            }
        };
    }

    @Override
    public MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(MailThreadRepresentation mailItem) {
        // Header info for an opened thread is built from the whole thread representation, not from
        // one of its messages.
        return new ThreadHeaderInfo(mailItem);
    }

    @Override
    public ThreadsAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy runs first; then the plate is passed to b and released, undoing the
        // constructor's a call.
        getConnectionClassManager().b(mPlateAdapter);
        mPlateAdapter.release();
    }
}
