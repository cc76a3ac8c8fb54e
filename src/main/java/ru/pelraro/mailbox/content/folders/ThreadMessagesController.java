package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.BannerAdapterWrapper;
import ru.pelraro.fragments.adapter.BannerProvider;
import ru.pelraro.fragments.adapter.CustomIdDecorator;
import ru.pelraro.fragments.adapter.SpacingDecoration;
import ru.pelraro.fragments.adapter.ThreadHeaderAdapter;
import ru.pelraro.fragments.adapter.ThreadMessagesAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsHeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsKind;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.ThreadMailHeaderInfo;
import ru.pelraro.mailbox.MailDataManager;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.impl.ThreadMessagesManagerFactory;

/**
 * Lists the messages of one thread. The headers accessor and the header info both use the id of
 * the thread held by the representation.
 */
public class ThreadMessagesController extends MailItemsController<MailMessage> {

    private final ThreadMessagesAdapter mAdapter;
    private final ThreadHeaderAdapter mHeaderAdapter;
    private final MailThreadRepresentation mRepresentation;

    public ThreadMessagesController(MailboxFragment context, SwipeRefreshLayout refreshLayout, BaseMessagesController.OnRefreshControllerCallback<MailMessage> callback,
                                    MailDataManager mailDataManager, EditModeController editModeController, MailThreadRepresentation representation) {
        // The accessor is built by a static helper because it is passed to the super constructor,
        // before any field of this class is set.
        super(refreshLayout, callback, MailItemsKind.forMessages(), editModeController, createHeadersAccessor(context, representation), context.getActivity());
        mRepresentation = representation;
        // getContext() is cast to AccessibilityErrorDelegate, so the context must implement it or
        // this throws ClassCastException.
        AccessCallBackHolder accessCallBackHolder = new AccessCallBackHolder((AccessibilityErrorDelegate) getContext(), null);
        mAdapter = new ThreadMessagesAdapter(getContext(), mailDataManager, getHeadersAccessor(), accessCallBackHolder);
        mHeaderAdapter = new ThreadHeaderAdapter(getContext(), mRepresentation);
        // This must come after mAdapter and mHeaderAdapter are assigned, because the wrapper is
        // built from both.
        setAdapters(mAdapter, createBannersAdapterWrapper(mAdapter, mHeaderAdapter, context.getActivity()));
    }

    private static HeadersAccessor createHeadersAccessor(MailboxFragment context, MailThreadRepresentation representation) {
        return new MailItemsHeadersAccessor<>(context, new ThreadMessagesManagerFactory(),
                representation.getMailThread().getId());
    }

    private BannerAdapterWrapper createBannersAdapterWrapper(
            ThreadMessagesAdapter adapter, ThreadHeaderAdapter headerAdapter, Activity activity) {
        BannerAdapterWrapper.Config config = new BannerAdapterWrapper.Config(headerAdapter);
        final BannerAdapterWrapper wrapper = new BannerAdapterWrapper(adapter, new BannerProvider(getContext(), activity), config);
        // The custom id at each position is the header adapter's item id there. The spacing has
        // zero on both sides.
        wrapper.addDecoration(2, new CustomIdDecorator.Provider(headerAdapter) {
            @Override
            public Long getCustomId(int position) {
                return headerAdapter.getItemId(position);
            }
        }, new SpacingDecoration(0, 0));
        wrapper.initialize();
        return wrapper;
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // Headers are reloaded every time this controller is applied, not only on first creation.
        getHeadersAccessor().refresh();
    }

    @Override
    public String getMailItemClickName() {
        return "ThreadMailClick";
    }

    @Override
    public ThreadMessagesAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public MailViewFragment.HeaderInfo<MailMessage> getHeaderInfoFromItem(MailMessage mailItem) {
        // The thread id travels with the header info, so an opened message stays tied to the
        // thread it was opened from.
        return new ThreadMailHeaderInfo<MailMessage>(getHeaderInfo(mailItem), mRepresentation.getMailThread().getId());
    }

    @NonNull
    private MailViewFragment.MailMessageHeaderInfo getHeaderInfo(MailMessage message) {
        return new MailViewFragment.MailMessageHeaderInfo(message);
    }

    public ThreadHeaderAdapter getHeaderAdapter() {
        return mHeaderAdapter;
    }
}
