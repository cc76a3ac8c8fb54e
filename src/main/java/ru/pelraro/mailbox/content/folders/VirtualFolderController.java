/*
 * Lists the mails that match a mailbox search instead of a stored folder. The public constructor
 * builds a SearchHeadersAccessor for the search and delegates to the package-private constructor,
 * which accepts any HeadersAccessor. That constructor builds a VirtualFolderAdapter with an access
 * callback holder, wraps it for banners through an overridable factory method, and passes both to
 * the superclass. Header events go to a SearchEventReceiver. On apply, a refresh starts only when
 * there is search text, and the header info of an opened mail carries the search along.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import ru.pelraro.fragments.adapter.BannerAdapterWrapper;
import ru.pelraro.fragments.adapter.BannerProvider;
import ru.pelraro.fragments.adapter.VirtualFolderAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.HeadersEvent;
import ru.pelraro.fragments.mailbox.MailItemsKind;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchEventReceiver;
import ru.pelraro.fragments.mailbox.SearchHeaderInfo;
import ru.pelraro.fragments.mailbox.SearchHeadersAccessor;
import ru.pelraro.mailbox.MailDataManager;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;

public class VirtualFolderController extends MailItemsController<MailMessage> {

    private final MailboxSearch mMailBoxSearch;
    private final VirtualFolderAdapter mAdapter;

    public VirtualFolderController(final MailboxFragment mailboxFragment, SwipeRefreshLayout refreshLayout, final BaseMessagesController.OnRefreshControllerCallback<MailMessage> callback,
                                   MailDataManager mailDataManager, MailItemsKind mailItemsKind, MailboxSearch mailBoxSearch, EditModeController editModeController) {
        // The accessor comes from a static method because it has to exist before the this(...)
        // call runs.
        this(mailboxFragment, refreshLayout, callback, mailDataManager, mailItemsKind, mailBoxSearch, editModeController, createAccessor(mailboxFragment, mailBoxSearch));
    }

    @NonNull
    private static SearchHeadersAccessor createAccessor(MailboxFragment mailboxFragment, MailboxSearch mailBoxSearch) {
        return new SearchHeadersAccessor(mailboxFragment, mailBoxSearch);
    }

    /**
     * Package-private so that code in this package can inject a HeadersAccessor other than the
     * search one.
     */
    VirtualFolderController(final MailboxFragment mailboxFragment, SwipeRefreshLayout refreshLayout, final BaseMessagesController.OnRefreshControllerCallback<MailMessage> callback,
                            MailDataManager mailDataManager, final MailItemsKind mailItemsKind, MailboxSearch mailBoxSearch, EditModeController editModeController, HeadersAccessor headersAccessor) {
        super(refreshLayout, callback, mailItemsKind, editModeController, headersAccessor, mailboxFragment.getActivity());
        mMailBoxSearch = mailBoxSearch;
        // The context from getContext is cast to AccessibilityErrorDelegate; if it does not
        // implement that interface, construction throws ClassCastException.
        AccessCallBackHolder accessCallBackHolder = new AccessCallBackHolder((AccessibilityErrorDelegate) getContext(), null);
        mAdapter = new VirtualFolderAdapter(getContext(), mailDataManager, accessCallBackHolder, getHeadersAccessor());
        setAdapters(mAdapter, createBannersAdapterWrapper(mAdapter, mailboxFragment.getActivity()));
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers have run.
     */
    protected BannerAdapterWrapper createBannersAdapterWrapper(VirtualFolderAdapter adapter, Activity activity) {
        return new BannerAdapterWrapper(adapter, new BannerProvider(getContext(), activity));
    }

    @Override
    HeadersEvent.Receiver<MailMessage> createHeadersEventReceiver() {
        return new SearchEventReceiver<MailMessage>(this);
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // TextUtils.isEmpty treats null and "" alike, so with no search text neither startRefresh
        // nor the accessor refresh runs on apply.
        if (!TextUtils.isEmpty(mMailBoxSearch.getSearchText())) {
            // startRefresh is called before the accessor is asked to refresh.
            startRefresh();
            getHeadersAccessor().refresh();
        }
    }

    @Override
    public String getMailItemClickName() {
        return "MailClick";
    }

    @Override
    public VirtualFolderAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public SearchHeaderInfo<MailMessage> getHeaderInfoFromItem(MailMessage mailItem) {
        // Wraps the plain message header info together with the MailboxSearch, so the search goes
        // along with the header info of the opened mail.
        return new SearchHeaderInfo<>(getHeaderInfo(mailItem), mMailBoxSearch);
    }

    @NonNull
    private MailViewFragment.MailMessageHeaderInfo getHeaderInfo(MailMessage message) {
        return new MailViewFragment.MailMessageHeaderInfo(message);
    }
}
