package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import aol.mail.login.app.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.AnalyticsValueProvider;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.attachments.AttachMoneyMapper;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactInfo;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.AttachItemDecoration;
import ru.pelraro.ui.fragments.adapter.AttachViewItem;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersListener;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.mailbox.contract.MailViewContract;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.utils.FragmentUtils;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.SafePackageManager;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.HeaderInfoListener,
        AttachAdapter.AttachListener,
        AdapterListener.Callback,
        LoadSmartReplyEvent.SmartRepliesListener,
        MailFooterState.FooterActions,
        MailViewContract,
        ImagePresenterView,
        MailViewCallback,
        ExpandableFooterContainer.FooterVisibilityProvider,
        MailViewObserver,
        MailViewClient, BubblePopupWindow.PopupListener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);


    /**
     * Every callback is a no-op, for use where load events must be ignored.
     */
    private static class EmptyContentListener implements MailViewCallback {
        @Override
        public void onLoadingStarted() {

        }

        @Override
        public void onContentLoaded(MailMessageContent content, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners) {

        }

        @Override
        public void onLoadError(boolean forceRequestContent) {

        }

        @Override
        public void onAccessDenied() {

        }

    }

    private MessageLoader accountProvider;
    private View footerView;
    private View bottomBarView;
    private ViewStateHolder actionHandler;
    private HeaderInfo headerInfo;
    private MailWebView webView;
    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bottomBanners;
    private TextView titleView;
    private FragmentUtils fragmentUtils;
    private CheckableImageView flagButton;
    private CheckableImageView checkableImage;
    private CommonDataManager dataManager;
    private MailWebViewClient fileSaveCallback;
    private boolean ampEnabled;
    private State state = State.INITIALIZATION_STARTED;
    private boolean addContactAvailable = false;


    /**
     * A visible bottom bar counts as the collapsed state. The panel is hidden only when collapsed
     * without a ready header, and shown only when expanded with one. Every other combination
     * changes nothing and returns false.
     */
    protected boolean toggleDetailsPanel(boolean isHeaderReady) {
        // Forces a redraw of the web view before the panel is switched.
        webView.invalidate();
        boolean isCollapsed = bottomBarView.getVisibility() == View.VISIBLE;

        if (isCollapsed && !isHeaderReady) {
            return fragmentUtils.hide();
        }
        if (!isCollapsed && isHeaderReady) {
            return fragmentUtils.show();
        }
        return false;
    }

    private void showUnverifiedWarning() {
        // actionsContainer supplies layout params only; the view is added explicitly below.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, actionsContainer, false);
        TextView warningMessageView = (TextView) headerView.findViewById(R.id.warning_message);
        // Without a link movement method, taps on the clickable span are not delivered.
        warningMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = buildUnverifiedWarningText();
        warningMessageView.setText(text, TextView.BufferType.SPANNABLE);
        // Index 0 puts the warning above any other views already in the container.
        actionsContainer.addView(headerView, 0);
    }

    /**
     * Without a help URL, the plain warning is shown with no link. Otherwise two spaces and a
     * coloured, clickable "read more" are appended.
     */
    private CharSequence buildUnverifiedWarningText() {
        String unverifiedText = getString(R.string.unverified_sender_warning);
        if (TextUtils.isEmpty(getConfiguration().getDkimHelpUrl())) {
            return unverifiedText;
        }

        String readMoreText = getString(R.string.read_more);
        Spannable spannableText = new SpannableString(readMoreText);
        // Both spans cover the whole "read more" text. EXCLUSIVE_EXCLUSIVE keeps them from growing
        // onto text added at either edge.
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)), 0, readMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(dkimLinkSpan, 0, readMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(unverifiedText, "  ", spannableText);
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A listener built with a null attach ignores clicks.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private MenuVisibilityListener menuVisibilityListener;
    private boolean isLoadingFinished;
    private boolean isAttachedOnce;
    private int attachCount;
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachClouds;
    private Collection<AttachCloudStock> attachCloudStocks;
    private View attachContainer;
    private RecyclerView recyclerView;
    private AttachAdapter attachAdapter;
    private TextView attachCountLabel;
    private Collection<AttachMoney> attachMoneyList = new ArrayList<>();
    private ViewGroup actionsContainer;
    private String accountEmail;

    /**
     * Needs messageContent set and the attachment views bound. The server attach count drives
     * visibility, so the panel can show while every list is empty. List order is plain
     * attachments, links, cloud, cloud stock, then mapped money items last; refreshAttachmentsList
     * must keep the same order.
     */
    private void populateAttachments() {
        attachCount = messageContent.getAttachCount();
        attaches = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        attachClouds = messageContent.getAttachmentsCloud();
        attachCloudStocks = messageContent.getAttachmentsCloudStock();
        attachMoneyList = messageContent.getAttachMoney();

        accountEmail = messageContent.getFrom();

        logAttachments();

        if (hasAttachments()) {
            recyclerView.setVisibility(View.VISIBLE);
            RecyclerView.ItemAnimator itemAnimator = new AttachItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.addItemDecoration(new AttachItemDecoration(getActivity()));

            List attachInformationList = new ArrayList<>();
            attachInformationList.addAll(attaches);
            if (!attachLinks.isEmpty()) {
                attachInformationList.addAll(attachLinks);
                // Only the first link is checked. If it already has a file id, the whole link list
                // is treated as resolved and nothing is requested.
                if (!firstLinkHasFileId()) {
                    loadAttachLinks();
                }
            }
            if (needsContactMeta()) {
                requestContactMeta();
            }
            attachInformationList.addAll(attachClouds);
            attachInformationList.addAll(attachCloudStocks);

            List list = new ArrayList<>();
            list.addAll(attachInformationList);
            list.addAll(AttachMoneyMapper.map(attachMoneyList));

            attachAdapter = new AttachAdapter(getActivity(), list, getCurrentHeaderInfo().getAccountName(), this, attachItemClickListener);
            recyclerView.setAdapter(attachAdapter);

            attachContainer.setVisibility(View.VISIBLE);

            // Counts the non-money items plus the raw money entries. For example, 2 attachments, 1
            // link and 1 money entry give 4.
            int looseAttachmentsCount = attachInformationList.size() + attachMoneyList.size();
            attachCountLabel.setText(ContentCleaner.formatAttachCount(getContext(), looseAttachmentsCount, attachInformationList));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fires at most once per fragment, because isAttachedOnce is set before the request and is
     * never cleared here.
     */
    private boolean needsContactMeta() {
        return !attachMoneyList.isEmpty() && !isAttachedOnce;
    }

    private void requestContactMeta() {
        // Set before the request so that a repeated populateAttachments during loading does not
        // send a second one.
        isAttachedOnce = true;
        dataManager.loadAttachMoney(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAttachments() {
        // Money attachments alone are enough to count as having attachments.
        return attachCount > 0 || !attachMoneyList.isEmpty();
    }

    private void logAttachments() {
        StringBuilder builder = new StringBuilder();
        builder.append("setAttachments: ");
        builder.append("mAttachCount = ").append(attachCount);
        if (attaches != null) {
            builder.append("mAttachments.size() = ").append(attaches.size());
        } else {
            builder.append("mAttachments = null");
        }
        builder.append("; ");
        if (attachLinks != null) {
            builder.append("mAttachLink.size() = ").append(attachLinks.size());
        } else {
            builder.append("mAttachLink = null");
        }
        builder.append("; ");
        if (attachClouds != null) {
            builder.append("mAttachsCloud.size() = ").append(attachClouds.size());
        } else {
            builder.append("mAttachsCloud = null");
        }
        if (attachCloudStocks != null) {
            builder.append("mAttachCloudStock.size() = ").append(attachCloudStocks.size());
        } else {
            builder.append("mAttachCloudStock = null");
        }
        builder.append("; ").append("mFrom = ").append(accountEmail).append(";");
        LOG.d(builder.toString());
    }

    private boolean firstLinkHasFileId() {
        Iterator<AttachLink> iterator = attachLinks.iterator();
        if (iterator.hasNext()) {
            AttachLink link = iterator.next();
            return link.getFileId() != null;
        }
        return false;
    }

    private void loadAttachLinks() {
        // No request is made without a link group id.
        if (messageContent.getAttachLinkGroupId() != null) {
            submitEvent(new LoadAttachLinksEvent(this));
        }
    }

    @Override
    public void onLoadingStarted() {
        applyState(MailViewFragment.State.LOADING_CONTENT);
    }

    @Override
    public void onContentLoaded(MailMessageContent content, @Nullable BannersContent tb, @Nullable BannersContent bb) {
        messageContent = content;
        topBanners = tb;
        bottomBanners = bb;
        // Computed before applyState so the state handling already sees the final flag. AMP needs
        // the config switch, loaded content and a non-empty AMP body; otherwise the formatted HTML
        // path is used.
        ampEnabled = getConfiguration().isAmpEnabled() && messageContent != null && !TextUtils.isEmpty(messageContent.getAmpBody());
        applyState(MailViewFragment.State.LOADED_CONTENT_OK);
    }

    @Override
    public void onLoadError(boolean forceRequestContent) {
        // Stores the force flag passed with the error.
        isLoadingFinished = forceRequestContent;
        applyState(MailViewFragment.State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        applyState(MailViewFragment.State.ACCESS_DENIED);
    }


    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        updateFooter();

        // Button state is applied only once both views exist. Header info is still stored and the
        // footer updated either way.
        if (checkableImage != null && flagButton != null) {
            setActionButtonsEnabled(this.headerInfo.isComparableWithMailMessage());
            setFlagChecked(this.headerInfo.isNew());
            setToggleChecked(this.headerInfo.isFlagged());
        }

        // Keeps an open category dialog in step with the new header.
        if (isChangeCategoryDialogShown()) {
            updateCategoryPlate();
        }

        getActivity().invalidateOptionsMenu();
    }

    @Analytics
    @Override
    public void onImagesBlocked() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }

        // When detached, an AnalyticsContext takes the place of the activity and no event is sent.
        Context context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        OnceFlagAnalyticsProvider flagAnalyticsProvider = new OnceFlagAnalyticsProvider(getImageLoaderState());
        eventParams.put("preference_state", String.valueOf(flagAnalyticsProvider.onAnalyticsValue("")));
        boolean isPref = flagAnalyticsProvider.isFlagSet();
        // Tracked only while attached and only when the image-loader preference flag is not yet
        // set.
        if (!(context instanceof AnalyticsContext) && !isPref) {
            AnalyticsTracker.from(context).trackEvent("Show_Images_Btn_Visible_Event", eventParams);
        }
    }

    @Override
    public void onImagesAllowed() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void refreshContent() {
        // Before content arrives there is no body to render, so other states do nothing.
        if (state == State.LOADED_CONTENT_OK
                || state == State.RENDERED) {
            if (ampEnabled) {
                loadHtml(messageContent.getAmpBody());
            } else {
                // The formatted body is processed asynchronously and only loaded once the callback
                // delivers the result. The AMP body above is loaded as it is.
                dataManager.appendScript(messageContent.getFormattedBodyHtml(), new DataManager.ResultHandler<DataManager.SingleStringCallback>() {
                    @Override
                    public void handle(DataManager.ValueCallback2<DataManager.SingleStringCallback> result) {
                        result.onValue(new DataManager.SingleStringCallback() {
                            @Override
                            public void onValue(String value) {
                                loadHtml(value);
                            }
                        });
                    }
                });
            }
        }
    }

    public boolean canUnsubscribe() {
        // Unsubscribe needs single-message mode, operation support, a newsletter category on
        // loaded content and a regular folder, all at once.
        final boolean isHeaderReady = !isThreadMode();

        final boolean isContactsSupport = dataManager.isFeatureSupported(ContactsCommand.UNSUBSCRIBE, new Context[]{getContext()});
        final boolean msgContentReady = getMessageContent() != null;
        boolean isContentGood = false;
        // Unloaded content counts as not a newsletter.
        if (msgContentReady) {
            isContentGood = getMessageContent().getCategoriesMeta().contains(MailItemTransactionCategory.NEWS_LETTER);
        }

        final boolean isUnsubscribeFromFolder = isRegularFolder();

        LOG.d("canUnsubscribe : isHeaderReady = " + isHeaderReady + " featureSupported = " + isContactsSupport + " msgContentGood = " + isContentGood
                        + "getMailMessageContent() != null == " + getMessageContent()
                        + " isUnsubscribeFromFolder = " + isUnsubscribeFromFolder

        );
        return isHeaderReady && isContactsSupport && isContentGood && isUnsubscribeFromFolder;
    }

    private boolean hasDkimWarning() {
        if (messageContent == null) {
            return false;
        }

        // FAIL_ONLY warns only on an explicit FAIL. NOT_PASS warns on any known result other than
        // PASS. A null DKIM result, or any other config value, never warns.
        Configuration.DKIMWarning warningType = getConfiguration().getDkimWarning();
        boolean isFailedAndFailOnly = warningType == Configuration.DKIMWarning.FAIL_ONLY && messageContent.getDkim() == MailMessageContent.Dkim.FAIL;
        boolean isNotPassedAndNotPass = warningType == Configuration.DKIMWarning.NOT_PASS && messageContent.getDkim() != null && messageContent.getDkim() != MailMessageContent.Dkim.PASS;
        return isFailedAndFailOnly || isNotPassedAndNotPass;
    }

    public boolean canShowContactAction() {
        // Cheap flags are checked first; the package-manager lookup runs only if everything before
        // it passes.
        return isContactsEnabled() && addContactAvailable && getContactInfo() != null && hasContactHandler();
    }

    private boolean isContactsEnabled() {
        // The forced setting overrides the remote configuration.
        if (BaseSettingsActivity.isAddContactForced(getActivity())) {
            return true;
        }
        return getConfiguration().isAddContactEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationLocator.class).getConfiguration();
    }

    // Checks that some app can handle the "add contact" intent
    private boolean hasContactHandler() {
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.setType("vnd.android.cursor.item/contact");
        return (ResolveInfo) SafePackageManager.from(getActivity()).resolveActivity(intent, 65536).withDefault(null).get() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        addContact();
    }

    @Analytics
    public void onAddContactClicked() {
        // The click is tracked whether or not the permission is already granted.
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            addContact();
        } else {
            permissionRequester.request(Permission.READ_CONTACTS);
        }

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        eventParams.put("Action", String.valueOf("AddClick"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    @Analytics
    private void onContactAdded() {
        // Clears availability so the refreshed footer drops the add-contact action.
        addContactAvailable = false;
        updateFooter();

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        eventParams.put("Action", String.valueOf("AddSuccess"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    private void addContact() {
        ContactInfo contactInfo = getContactInfo();
        // Does nothing without parsed contact info or the contacts permission.
        if (contactInfo != null && Permission.READ_CONTACTS.isGranted(getActivity())) {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
            intent.putExtra("email", contactInfo.getEmail());
            // Email is always sent; name and phone are added only when non-empty.
            if (!TextUtils.isEmpty(contactInfo.getName())) {
                intent.putExtra("name", contactInfo.getName());
            }
            if (!TextUtils.isEmpty(contactInfo.getPhone())) {
                intent.putExtra("phone", contactInfo.getPhone());
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            // The result comes back under ADD_CONTACT. The extra asks the contacts app to finish
            // once the contact is saved.
            startActivityForResult(intent, RequestCode.ADD_CONTACT);
        }
    }

    // Parsed lazily from the message's contact meta
    @Nullable
    private ContactInfo getContactInfo() {
        MailMessageContent content = getMessageContent();
        // Parsed at most once while the result is non-null. Empty meta leaves the cache null, so
        // later calls try again.
        if (contentFactory == null && content != null) {
            String contactMeta = content.getContactMeta();
            if (!TextUtils.isEmpty(contactMeta)) {
                contentFactory = ContactInfo.parse(contactMeta);
            }
        }
        return contentFactory;
    }


    private class BottomAdPlacement extends BannerLayout {
        BottomAdPlacement(Context context, AdLocation.Type adLocation, BannersListener adapterListener) {
            super(context, adLocation, adapterListener);
        }

        @Override
        void onBannerLayout(BannersAdapter.BannerViewHolder holder, RectF touchPoint) {
            footerSections.computeBounds(holder.itemView, touchPoint);
        }
    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
            adapterListener.onScroll();
            // Returning LISTENING keeps the listener registered, so every scroll reaches the
            // adapter.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    static class BannerEventValue implements AnalyticsValueProvider<String> {
        private final boolean skipped;

        /**
         * enabled must not be null, since unboxing null throws.
         */
        BannerEventValue(Boolean enabled) {
            skipped = !enabled;
        }

        public boolean isSkipped() {
            return skipped;
        }

        @Override
        public String onAnalyticsValue(String value) {
            return "banner";
        }
    }

    @Analytics
    private void onAdClicked(BannersAdapter.BannerItem event) {
        showAd(event, AdLocation.Type.MSG_BODY);

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();

        // The event carries no parameters and is skipped when detached.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("ads_readmsg_Action", eventParams);
        }
    }

    private void showAd(BannersAdapter.BannerItem event, AdLocation.Type type) {
        // Only the banner's current provider is passed.
        dataManager.getAdsManager().location(type).providers(new AdvertisingContent[]{event.getBanner().getCurrentProvider()}).build().execute();
    }


    @Override
    public boolean isFooterEnabled() {
        return isCurrentFragment();
    }

    private class AttachLoader {
        /**
         * Holds only the most recent source; setting a new one replaces the previous callback.
         */
        private AttachSaveCallback loader;

        void setBodyImageUrl(String src) {
            loader = new LoadBodyImageCallback(src);
        }

        void setAttachSource(AttachInformation rawAttach) {
            SaveAttachCallback callback = new SaveAttachCallback(rawAttach);
            loader = callback;
        }

        void dispatchImageUrl(String s) {
            // A URL arriving before any source is set is dropped.
            if (loader != null) {
                loader.onImageUrl(s);
            }
        }
    }

    private interface AttachSaveCallback {
        void onImageUrl(String imageUrl);
    }

    private class LoadBodyImageCallback implements AttachSaveCallback {
        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String url) {
            // The received URL is used as a base. For example, "base" becomes "base/attach.png",
            // and the body image URL given at construction is passed alongside it.
            MailViewFragment.this.submitEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, url + "/attach.png"));
        }
    }

    private void setAttachLinks(Collection<AttachLink> links) {
        attachLinks = links;
    }

    private void setMoneyAttachments(Collection<AttachMoney> attaches) {
        attachMoneyList = attaches;
    }

    /**
     * Needs attachAdapter, so populateAttachments must already have built one, and every
     * collection must be non-null.
     */
    private void refreshAttachmentsList() {
        List information = new ArrayList<>();
        information.addAll(attaches);
        information.addAll(attachLinks);
        information.addAll(attachClouds);
        information.addAll(attachCloudStocks);
        information.addAll(AttachMoneyMapper.map(attachMoneyList));
        attachAdapter.setItems(information);
    }

    private void showLoadingAttachments() {
        attachContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        headerActionView.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.GONE);
        attachmentsView.setVisibility(View.GONE);
    }

    void showContent() {
        // Does nothing until the web view exists.
        if (webView != null) {
            errorView.setVisibility(View.GONE);
            // Uses the same rule as populateAttachments to decide whether the attachment panel
            // shows.
            if (hasAttachments()) {
                attachContainer.setVisibility(View.VISIBLE);
            } else {
                attachContainer.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void requestMessage(boolean forceRequestContent) {
        // The force flag is passed with the request unchanged.
        submitEvent(new GetMessageEvent(this, headerInfo, forceRequestContent));
    }

    @Override
    public void onAttachSelected(int position) {
        // Selections arriving after detach are ignored.
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) attachAdapter.getItem(position);
            openAttachment(attach, position);
        }
    }

    public void openAttachment(AttachInformation attach, int position) {
        // Checks storage space for this attachment before opening the gallery; otherwise the
        // storage dialog is shown.
        if (hasEnoughSpace(headerInfo.getAccountName(), attach, getAppContext())) {
            openAttachGallery(attach, position);
        } else {
            showSdCardNotReadyDialog();
        }
    }

    @Override
    public void showAttachDialog(int position) {
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) attachAdapter.getItem(position);
            submitEvent(new ShowAttachDialogEvent(this, attach));
        }
    }

    @Nullable
    public Attach findAttachByPartId(String partId) {
        List<AttachViewItem> attachList = attachAdapter.getItems();
        if (attachList != null) {
            LOG.d("Receipt view attachments size: " + attachList.size());
            for (int i = 0; i < attachList.size(); i++) {
                Object object = attachList.get(i);
                if (object instanceof Attach) {
                    Attach attach = (Attach) object;
                    if (attach.getPartId().equals(partId)) {
                        return attach;
                    }
                }
            }
        }
        return null;
    }

    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AttachLinksCallback> {
        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadMessageAttachLinks(holder, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.AttachLinksCallback getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.AttachLinksCallback() {
                @Override
                public void onLoaded(List<AttachLink> attaches) {
                    fragment.setAttachLinks(attaches);
                    fragment.refreshAttachmentsList();
                }

                @Override
                public void onEmpty() {

                }
            };
        }
    }

    private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            // Only opening the menu is tracked; closing it is not.
            boolean isOptionsMenuIsVisible = isVisible;
            if (isOptionsMenuIsVisible) {
                trackOptionMenuView();
            }
        }

        @Analytics
        private void trackOptionMenuView() {
            Context context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> eventParams = new LinkedHashMap<String, String>();
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("Message_OptionMenu_View", eventParams);
            }
        }
    }

    private final class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // Clicks after detach are ignored.
            if (activity != null) {
                toggleRead();
            }
        }
    }

    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }
}
