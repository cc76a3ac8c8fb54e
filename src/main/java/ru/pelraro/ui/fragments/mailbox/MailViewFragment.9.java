package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactDisplay;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.MailViewHost;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyItemDecoration;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.toolbar.behavior.MailViewEventListener;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.HeaderInfoListener,
        AttachAdapter.AttachListener,
        AdapterListener.SmartReplyClickListener,
        LoadSmartReplyEvent.SmartRepliesListener,
        MailFooterState.FooterActions,
        FooterCards.FooterDelegateConfigurator,
        ImagePresenterView,
        MailViewCallback,
        ExpandableFooterContainer.FooterVisibilityProvider,
        MailViewObserver,
        MailViewClient,
        BubblePopupWindow.PopupListener {

    private SizeHelper bannerLoader = new SizeHelper();

    private CommonDataManager dataManager;
    private MessageLoader accountProvider;
    @Nullable
    private AnalyticsEventListener analyticsListener;
    private FooterView attachPresenter;
    private MailPresenter menuVisibilityListener;
    private MailApplication application;

    private MuteNotificationPlate plateHelper;

    private CheckableImageView checkableImage;
    private LetterView letterView;
    private ToggleButton toggleButton;
    private RelativeLayout contentLayout;
    private HeaderInfo headerInfo;
    private MailMessageContainer messageContainer;

    public long getFolderId2() {
        return getHeaderInfo2().getFolderId();
    }

    /**
     * Enum constants are shared across the whole process, so each delegate instance is shared by
     * every fragment. BLANK_FRAME uses BlankFrameDelegate, and all other sections use
     * DefaultDelegate.
     */
    enum FooterSections implements FooterDelegate.Provider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDelegate.BlankFrameDelegate());

        @NonNull
        private final FooterDelegate mDelegate;

        FooterSections(@NonNull FooterDelegate delegate) {
            mDelegate = delegate;
        }

        FooterSections() {
            this(new FooterDelegate.DefaultDelegate());
        }

        @NonNull
        @Override
        public FooterDelegate getDelegate() {
            return mDelegate;
        }
    }

    private static class DfpBannerHolder {

        @NonNull
        private final PublisherAdView mAdView;

        @NonNull
        private final ViewGroup mContainer;

        DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            mAdView = adView;
            // The container is inflated without a parent, so layout_ attributes on its root take
            // effect only once it is added somewhere. The ad view gets its own MATCH_PARENT /
            // WRAP_CONTENT params before being added.
            mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // After this call the ad view has a parent. Adding it to another group directly would
            // throw, so it has to be moved by way of getContainer().
            mContainer.addView(mAdView);
        }

        ViewGroup getContainer() {
            return mContainer;
        }

        PublisherAdView getAdView() {
            return mAdView;
        }

    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int dx, int dy) {
            adapterListener.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    private class SaveAttachCallback implements AttachSaveCallback {
        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String path) {
            executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, path));
        }
    }

    private class LoadBodyImageCallback implements AttachSaveCallback {
        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String path) {
            // The file name is appended to the given directory, so "/x/cache" becomes
            // "/x/cache/attach.png".
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, path + "/attach.png"));
        }
    }


    static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {

        private final boolean adsDisabled;

        BannerAnalyticsProvider(Boolean bannerVisible) {
            // The argument is unboxed, so passing null throws. isBannerVisible always returns a
            // non-null value.
            this.adsDisabled = !bannerVisible;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String bannerKey(String s) {
            // The argument is ignored, and the key is always "banner".
            return "banner";
        }

    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(final View v) {
            // A listener created with a null attachment does nothing on click.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            saveAttachesToCloud();
        }
    }

    private class ScrollStateChecker implements MailViewEventListener {
        @Override
        public boolean canScrollFurther() {
            // Scrolling is never blocked for a fragment that is not the active one. For the active
            // one it is allowed only between the two edges. With toolbar_min_height 56 px and max
            // scroll 1000: at scrollY 30 it is above the toolbar, so false; at 950 it is past 1000
            // - 56 = 944, so false; at 500 it is true.
            return !isCurrentFragment() || !(isAboveToolbar() || isAtBottom());
        }

        public boolean isAboveToolbar() {
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            int toolbarMinHeight = getToolbarMinHeight(messageContainer.getContext());
            // The comparison is strict, so at exactly max scroll minus the toolbar height (944 in
            // the example) the container does not yet count as at the bottom.
            return (messageContainer.getMaxScrollContainerY() - toolbarMinHeight) < messageContainer.getScrollContainerY();
        }
    }

    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private void handleTransactionIntent(Intent intent, boolean isMailMoved) {
        MailItemTransactionCategory transactionType = (MailItemTransactionCategory) intent.getSerializableExtra("transaction_cat");
        // Without a "transaction_cat" extra the plain transaction flag is applied. With one, the
        // flag is applied for that category.
        if (transactionType == null) {
            CommonDataManager.from(this.getContext()).applyTransactionFlag(getHeaderInfo2().getMailMessageId(), isMailMoved);
        } else {
            CommonDataManager.from(this.getContext()).applyCategoryTransactionFlag(transactionType, getHeaderInfo2().getMailMessageId(), isMailMoved);
        }
    }

    private void showSaveToCloudError() {
        // The plural form is chosen by the number of attachments in the current message. The retry
        // action re-runs whichever click listener attachClickState holds.
        String errorMessage = getResources().getQuantityString(R.plurals.save_to_cloud_unable_to_upload, getMessageContent().getAttachCount());
        SearchDialogOption option = new SearchDialogOption()
                .setMessage(errorMessage)
                .setAction(getString(R.string.retry), attachClickState.getClickListener())
                .setDuration(1500);
        if (getActivity() instanceof MailboxViewFragment) {
            ((MailboxViewFragment) getActivity()).showSnackbar(option);
        } else {
            SnackbarDispatcher.from(this).showSnackbar(option);
        }
    }

    @Nullable
    private MailMessageContent messageContent;

    private void updateFooter() {
        // Footer state is applied only for the active fragment once content is loaded. Padding and
        // the footer container are reset on every call.
        if (isCurrentFragment() && getMessageContent() != null) {
            getFooterState().apply(getContext(), headerInfo.getFrom(), getContactInfo(), this, footerSections);
        }
        footerSections.setFooterPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    @Override
    public FooterView addFooterCard(ContactDisplay contactDisplay, View.OnClickListener onActionClickListener) {
        // A single FooterView is created lazily and then re-bound on every call, so each call
        // replaces the previous card's contact and action.
        if (attachPresenter == null) {
            attachPresenter = new FooterView(getContext());
        }
        attachPresenter.bind(contactDisplay, onActionClickListener);
        return attachPresenter;
    }

    protected enum LetterViewType {
        TO {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getHeaderLetterView();
            }
        },
        FROM {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getBodyLetterView();
            }
        },
        CC {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getFooterLetterView();
            }
        };

        public abstract LetterView getView(MailViewFragment fragment);
    }

    private ExpandableFooterContainer<FooterSections> footerSections;
    private LinearLayout attachmentsContainer;
    private ViewGroup actionsContainer;
    private DfpBannerHolder adContainerHolder;

    private void loadSmartReply() {
        MailMessageContent content = getMessageContent();
        if (content != null && isSmartReplyAvailable()) {
            executeEvent(new LoadSmartReplyEvent(this, content.getId()));
        }
    }

    @Override
    public boolean shouldShowMutePlate() {
        // The null checks come first, so plateHelper is only queried once an activity, the letter
        // view and message content all exist.
        return getActivity() != null && letterView != null && messageContent != null &&
                plateHelper.shouldShow(messageContent.getId(), messageContent.isNewsletter());
    }

    @Override
    public void showContactNotification() {
        // Because attachToRoot is true, inflate returns contentLayout itself, not the promo view.
        // The promo view is therefore looked up by id.
        View injectedFilterView = getActivity().getLayoutInflater()
                .inflate(R.layout.notification_filter_promo, contentLayout, true);
        final View v = injectedFilterView.findViewById(R.id.notification_promo_view);
        v.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Analytics
            @Override
            public void onClick(View v1) {
                v.setVisibility(View.GONE);
                plateHelper.resetPlate();

                // A detached fragment gets an AnalyticsContext, and the event is skipped for it.
                // Events are only sent while the fragment is added.
                ContextWrapper context;
                if (isAdded()) {
                    context = getActivity();
                } else {
                    context = new AnalyticsContext();
                }
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", String.valueOf("close"));
                if (!(context instanceof AnalyticsContext)) {
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
                    analyticsTracker.sendEvent("ContactNotification_Action", params);
                }
            }
        });
        // The plate is marked as shown as soon as it is inflated. Closing it later calls
        // resetPlate.
        plateHelper.markShown();
        sendContactNotificationViewAnalytics();
    }

    @Analytics
    private void sendContactNotificationViewAnalytics() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", String.valueOf("mail"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
            analyticsTracker.sendEvent("ContactNotification_View", params);
        }
    }

    @Analytics
    private void sendSmartReplyOpenedAnalytics() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("stage", String.valueOf(shouldShowSmartReply()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
            analyticsTracker.sendEvent("MessageView_MessageWithSmartReplyOpened_Action", params);
        }
    }

    private boolean isSmartReplyAvailable() {
        // A missing message short-circuits before the feature check. All three conditions must
        // hold.
        return messageContent != null
                && dataManager.isFeatureSupported(ContactsCommand.SMART_REPLY, new Context[]{getAppContext()})
                && messageContent.isSmartReply();
    }

    @Override
    public void onSmartRepliesLoaded(List<String> smartReplies) {
        View smartReplyCard = createSmartReplyView(smartReplies);
        // After a section is added, the padding is recalculated and the container is set as the
        // footer again, so the new card is shown.
        footerSections.addItem(smartReplyCard, FooterSections.SMART_REPLY);
        footerSections.setFooterPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    private View createSmartReplyView(List<String> smartReplies) {
        // Inflated without a parent, so layout_ attributes on the card's root are not applied
        // until it is added to the footer.
        View smartReplyCard = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        SmartReplyView smartReplyView = (SmartReplyView) smartReplyCard.findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        // Auto-measure lets the RecyclerView size itself to the reply chips it wraps.
        layoutManager.setAutoMeasureEnabled(true);
        smartReplyView.setLayoutManager(layoutManager);
        smartReplyView.setAdapter(new AdapterListener(smartReplies, this));
        int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        smartReplyView.addItemDecoration(new SmartReplyItemDecoration(horizontalSpace, verticalSpace));
        return smartReplyCard;
    }

    @Analytics
    @Override
    public void onSmartReplyClicked(String smartReplyText) {
        NewMailParameters params = new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo2()).setText(smartReplyText).build();
        Intent intent = WriteActivity.createIntentWithAction(getString(R.string.action_reply));
        // Smart replies are always sent as reply-all.
        intent.putExtra("reply_all", true);
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(true));
        intent.putExtra("extra_new_mail_params", (Parcelable) params);
        startActivity(intent);
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params1 = new LinkedHashMap<>();
        params1.put("stage", String.valueOf(shouldShowSmartReply()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
            analyticsTracker.sendEvent("MessageView_SmartReplyClicked_Action", params1);
        }
    }

    @Override
    public void onUnsubscribeClick() {
        unsubscribe();
    }

    @Override
    public void onAddContactClick() {
        onAddContactClicked();
    }

    public ViewGroup getMessageContainer() {
        return actionsContainer;
    }

    public ViewGroup getFooterContainer() {
        return attachmentsContainer;
    }

    protected int getContainerLayoutRes() {
        return R.layout.mailview_message_container;
    }

    protected int getHeaderLayoutRes() {
        return R.layout.mailview_header_from_to;
    }

    protected int getHiddenBlockLayoutRes() {
        return R.layout.hidden_block_from_to;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void showLawyersText() {
        actionsContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.VISIBLE);
    }

    public void hideLawyersText() {
        actionsContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.GONE);
    }

    private void initAdView() {
        adContainerHolder = new DfpBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    private void showBanners(@NonNull BannersContent bannersContent) {
        AdvertisingBanner dfp = findDfpBanner(bannersContent);
        if (dfp != null) {
            executeEvent(new LoadAdsParametersEvent(this, dfp));
        }
    }

    @Nullable
    private AdvertisingBanner findDfpBanner(@NonNull BannersContent bannersContent) {
        // Only banners for the MESSAGE location are searched. For any other location this returns
        // null, and showBanners sends no LoadAdsParametersEvent.
        if (bannersContent.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner banner : bannersContent.getBanners()) {
                // The search stops on the first provider of type GOOGLE_DFP. The returned banner
                // is left on that provider, and bindDfpBanner reads it again through
                // getCurrentProvider().
                while (banner.moveToNext()) {
                    if (banner.getCurrentProvider().getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }

    private void bindDfpBanner(@NonNull AdvertisingParameters parameters, @NonNull AdvertisingBanner banner) {
        // The adapter field works as the "already bound" flag. A repeated call adds the DFP
        // container, binds, and registers the scroll listener only once.
        if (!hasBannerBinder()) {
            footerSections.addItem(adContainerHolder.getContainer(), FooterSections.DFP_AD_BAR);
            adapter = banner.getCurrentProvider().getType().getBinderFactory().createReadEmailBannerBinder(getContext(), banner);
            adapter.setAdvertisingParameters(parameters);
            adapter.bind(applyRequestHeaders(ContentAdapter.RequestParams.forAdView(adContainerHolder.getAdView())
                    .withFooter(footerSections)));
            // The listener returns LISTENING, so it stays registered and forwards every later
            // scroll of the message container to the banner binder.
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new BannerScrollListener(adapter.getFooterCallback()));
            footerSections.setFooterPadding(getFooterHeight());
        }
    }

    @NonNull
    private ContentAdapter.RequestParams applyRequestHeaders(@NonNull ContentAdapter.RequestParams builder) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    private boolean hasBannerBinder() {
        return adapter != null;
    }

    /**
     * Unsubscribe takes precedence over adding a contact. If neither applies, the footer is
     * disabled.
     */
    private MailFooterState getFooterState() {
        if (canUnsubscribe()) {
            return MailFooterState.UNSUBSCRIBE;
        }
        if (canShowContactAction()) {
            return MailFooterState.ADD_CONTACT;
        }
        return MailFooterState.DISABLED;
    }

    private boolean isWebViewUnavailable() {
        // A detached fragment counts as unavailable even when a WebView reference is still held.
        return !isAdded() || webView == null;
    }

    private boolean isCurrentFragment() {
        return getCurrentFragment() == this;
    }

    private MailViewFragment getCurrentFragment() {
        // This is null while detached. When attached, the host activity must implement
        // MailViewHost, or the cast throws ClassCastException.
        return isAdded() ? ((MailViewHost) getActivity()).getActiveMailViewFragment() : null;
    }

    private AttachClickHolder attachClickState = new AttachClickHolder();

    private State state = State.INITIALIZATION_STARTED;

    protected void applyState(State state) {
        LOG.d("Apply state " + state + " this = " + this);
        // The field is assigned before apply() runs, so anything reached from apply() that reads
        // the current state already sees the new one.
        this.state = state;
        state.apply(this);
    }

    private Map<String, String> getMessageIdParams() {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", headerInfo.getMailMessageId());
        return params;
    }

    private void applyPendingState(State pendingState) {
        // The current state decides how a pending state is handled. It may differ from applying
        // that state directly.
        state.applyPendingState(this, pendingState);
    }

    @Analytics
    private void loadBannerAds() {
        if (topBannersContent != null && shouldShowBanners(topBannersContent)) {
            showBanner(topBannersContent, new TopBannerListener());
        } else {
            topBannerContainer.setVisibility(View.GONE);
        }
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        BannerAnalyticsProvider analyticsProvider = new BannerAnalyticsProvider(isBannerVisible());
        params.put("type", String.valueOf(analyticsProvider.bannerKey("banner")));
        // isBannerVisible is false for a fragment that is not the active one, or when the top
        // container was just set to GONE. In those cases no view event is sent.
        int hidden = analyticsProvider.isBannerHidden() ? 1 : 0;
        if (!(context instanceof AnalyticsContext) && hidden == 0) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
            analyticsTracker.sendEvent("ads_readmsg_View", params);
        }
    }

    private void loadFallbackAds() {
        if (bottomBannersContent != null && shouldShowBanners(bottomBannersContent)) {
            showBanner(bottomBannersContent, new BottomBannerListener());
        }
    }

    private int getFooterHeight() {
        // With fab 56 px, margin 16 px and bottom padding 8 px, the height is 56 + 16 * 2 + 8 = 96
        // px.
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2
                + getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    private void requestAds() {
        dataManager.getAdsManager().onScreenOpened(AdsManager.Screen.READ_EMAIL);
    }

    private boolean shouldShowBanners(BannersContent content) {
        return dataManager.getAdsManager().canShow(AdsManager.Screen.READ_EMAIL, content);
    }

    private void showBanner(BannersContent content, ReadEmailAdAdapter.Listener listener) {
        Iterator<AdvertisingBanner> iterator = content.getBanners().iterator();
        // Only the first banner of the content is loaded. An empty banner list loads nothing.
        if (iterator.hasNext()) {
            AdvertisingBanner banner = iterator.next();
            bannerLoader.createLoader(getActivity(), banner, listener, content.getLocation().getType()).load();
        }
    }

    private void showAttachMoney(Collection<AttachMoney> attachMoney) {
        bindAttachMoney(attachMoney);
        refreshAttachMoneyViews();
    }

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    private boolean contactAdded = false;

    /**
     * This starts as an immutable empty map, so no request headers are added until setAdHeaders
     * replaces it. It is always replaced whole and never mutated in place.
     */
    @NonNull
    private Map<String, List<String>> headers = Collections.emptyMap();

    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(false);
        }
    };

    private Boolean isBannerVisible() {
        // Only the active fragment can report its banner as visible.
        return isCurrentFragment() && topBannerContainer.getVisibility() == View.VISIBLE;
    }

    Pair<Boolean, String> getImageLoaderState() {
        return new Pair<>(showImages, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory
                .from(PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    /**
     * This returns silently when the fragment is detached or the WebView is gone. The cache and
     * history are cleared, and the tag is set to the message id, before any new HTML is injected
     * or loaded.
     */
    private void setMessageContent(final String html) {
        if (isWebViewUnavailable()) {
            return;
        }
        LOG.d("Setting message content to the WebView");
        webView.clearCache(true);
        webView.clearHistory();
        webView.setTag(headerInfo.getMailMessageId());
        injectHtml(webView, messageContent, new MessageHtmlProvider(messageContent), new PresenterContract.LoadingErrorListener() {
            @Override
            public void onLoadingError() {
                // The error callback is posted through mainHandler, so the WebView calls in
                // onAmpLoadingError run on that handler's thread rather than the caller's.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAmpLoadingError();
                    }
                });
            }
        });
        loadImagesIfNeeded();
        if (isSmartReplyAvailable()) {
            sendSmartReplyOpenedAnalytics();
        }
        loadHtml(html);
        webView.refreshDrawableState();
        showContent();
        updateFooter();
        // The screen is reported as opened to the ads manager before loadBannerAds and
        // loadFallbackAds ask it canShow for the same screen.
        requestAds();
        loadBannerAds();
        loadFallbackAds();
        ContentShownNotifier.notifyShown(this);
    }

    @Analytics
    private void onAmpLoadingError() {
        // On an AMP failure, loading is stopped, the mixed content mode is re-applied from the
        // configuration, and AMP is turned off before the scripts are injected again. The event is
        // sent with no parameters.
        webView.stopLoading();
        webView.getSettings().setMixedContentMode(getMixedContentMode());
        ampEnabled = false;
        injectScripts();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.from(context);
            analyticsTracker.sendEvent("AMP_Loading_Error", params);
        }
    }

    private int getMixedContentMode() {
        return getConfiguration().isMixedContentAllowed() ?
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
    }

    /**
     * The headers are stored before the event is fired, so a DFP binding that follows picks them
     * up in applyRequestHeaders. The email is "" when no message content is loaded yet.
     */
    void setAdHeaders(@NonNull Map<String, List<String>> headers) {
        this.headers = headers;
        MailMessageContent content = getMessageContent();
        String email = content != null ? content.getFrom() : "";
        executeEvent(new LoadGoogleAdsEvent(this, email));
    }

    private boolean isGreaterOrEqual(int from, int to) {
        return from >= to;
    }

    private static boolean isFinalState(int newState) {
        return newState == 5 || newState == 8;
    }

}
