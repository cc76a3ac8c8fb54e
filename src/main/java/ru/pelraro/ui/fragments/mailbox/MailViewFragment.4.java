package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.analytics.TrackerContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ReadTimeCalculator;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.network.HostProvider;
import ru.pelraro.ui.MainActivityHost;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.mailbox.subscription.SubscriptionsObserved;
import ru.pelraro.ui.fragments.utils.FragmentUtils;
import ru.pelraro.ui.fragments.view.AddressBubble;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

/**
 * Fragment displaying a mail message. HTML content is shown in a WebView.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
		LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.Listener, AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener
        , MailFooterState.FooterActions, SubscriptionsObserved, ImagePresenterView, MailViewCallback, ExpandableFooterContainer.FooterVisibilityProvider, MailViewObserver, MailViewClient
        , BubblePopupWindow.PopupListener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);

    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showCategoryChange(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Forwards every scroll of the message container to the footer callback.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int scrollX, int scrollY) {
            adapterListener.onFooterScrolled();
            // This always returns LISTENING.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Saves an attachment to the path supplied once a save location is chosen.
     */
    private class SaveAttachCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String path) {
            executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, path));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String saveDir) {
            // The image is always saved as attach.png in the given directory.
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, saveDir + "/attach.png"));
        }
    }

    /**
     * Turns the banner visibility into the flag used to suppress ad analytics.
     */
    static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {

        private final boolean adsDisabled;

        /**
         * adsEnabled is unboxed, so a null argument throws a NullPointerException.
         */
        BannerAnalyticsProvider(Boolean adsEnabled) {
            this.adsDisabled = !adsEnabled;
        }

        public boolean isBannerHidden() {
            return this.adsDisabled;
        }

        @Override
        public String bannerKey(String action) {
            // The key is always "banner", whatever the action.
            return "banner";
        }
    }

    private final class ToggleFlagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This is ignored while the fragment is detached from an activity.
            if (getActivity() != null) {
                toggleFlagged();
            }
        }
    }

    /**
     * Holds the click listener used for attachments, either the default or one bound to a single
     * attachment.
     */
    private class AttachClickHolder {
        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        /**
         * This starts as the default listener, and resetClickListener restores it.
         */
        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        void resetClickListener() {
            this.clickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            this.clickListener = new AttachClickListener(attach);
        }
    }

    /**
     * Feeds vertical scroll offsets to the toolbar scroll controller.
     */
    public static class ScrollTrackingListener implements ScrollRegistry.OnScrollListener {
        private final ToolbarController.ScrollController scrollAnalyticsHelper;

        public ScrollTrackingListener(Context context, ToolbarController.ScrollHost scrollHost) {
            scrollAnalyticsHelper = new ToolbarController.ScrollController(context, scrollHost);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int scrollX, int scrollY) {
            scrollAnalyticsHelper.onScrollChanged(scrollY);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

	private boolean ampEnabled;

    private CheckableImageView checkableImage;
    private View errorView;
    private View contentView;
    private View attachmentsView;
    private View accessDeniedBlock;
    private View actionHeader;

    private DfpBannerHolder adContainerHolder;

    private ViewStateHolder actionHandler;

    private ContentAdapter adapter;

    private CommonDataManager dataManager;
    private ToolbarController toolbarAnimator;
    private MenuVisibilityListener menuVisibilityListener;

	private HeaderInfo headerInfo;
    @Nullable
    private MailMessageContent messageContent;
    private TextView subjectView;
    private TextView dateView;

    private MailMessageContainer messageContainer;

    private MailWebView webView;

    private View fromDividerView;

    private int attachCount;
    private View attachContainer;

    private LoadingDialog dialog;

    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;

    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private ReadingTimer analyticsTimer = new ReadingTimer();

    private SizeHelper bannerLoader = new SizeHelper();

    private boolean bodyLoaded = false;
    private boolean isHeightApplied = false;

    private FragmentUtils fragmentUtils;

    /**
     * Clears WebView cookies, then starts preparing the AMP body.
     */
    private static class ClearWebViewCookiesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CompletedCallback> {
        private static final long serialVersionUID = 3718046069649231590L;

        private final String mAmpBody;

        ClearWebViewCookiesEvent(@NonNull MailViewFragment fragment, String ampBody) {
            super(fragment);
            mAmpBody = ampBody;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().clearCookies(this);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.CompletedCallback() {

                @Override
                public void onCompleted() {
                    // The AMP content is prepared only after cookie clearing completes, using the
                    // body captured when the event was created.
                    fragment.executeEvent(new PrepareAMPContentEvent(fragment, mAmpBody));
                }
            };
        }
    }

    /**
     * Appends a script to the message HTML and loads the result into the WebView.
     */
    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SingleStringCallback> {
        private static final long serialVersionUID = 7599802600838621304L;

        private final String mHtml;

        private AppendScriptToMessageEvent(@NonNull MailViewFragment fragment, @NonNull String html) {
            super(fragment);
            mHtml = html;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().appendScript(mHtml, this);
        }

        @NonNull
        @Override
        protected DataManager.SingleStringCallback getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SingleStringCallback() {
                @Override
                public void onValue(String value) {
                    fragment.loadHtml2(value);
                }
            };
        }
    }

	private void trackReadTime(long messageReadingTime) {
        trackLeaveAction(messageReadingTime);
        trackReadAction(messageReadingTime, getContext());
    }

    @Analytics
    private void trackLeaveAction(long messageReadingTime) {
        // Outside an activity an AnalyticsContext stands in, and the check below then sends
        // nothing.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        // The simple event carries only the action. The extended event adds the message id,
        // account and view time.
        final Map<String, String> simpleParams = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final String action = "leave";
        params.put("Action", action);
        simpleParams.put("Action", action);
        params.put("message_id", String.valueOf(getMessageId()));
        params.put("account", String.valueOf(getAccount()));
        params.put("view_time", String.valueOf(messageReadingTime));

        if (!(context instanceof AnalyticsContext)) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("Message_Action", simpleParams);
            tracker.trackExtended("Message_Action", params);
        }
    }

	@Analytics
    private void trackReadAction(long messageReadingTime, Context context) {
		final Map<String, String> params = new LinkedHashMap<>();

        ReadTimeCalculator calculator = new ReadTimeCalculator();
		params.put("length", String.valueOf(calculator.calculate(messageReadingTime)));

        // The read event is skipped when the calculator reports ads suppressed.
        boolean suppressAdsView = calculator.isAdSuppressed();

        if (!(context instanceof AnalyticsContext) && !suppressAdsView) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("Message_View_Read_Action", params);
        }
	}

    @SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
        state.onPause(this);
        // There is no enter animation; the outgoing screen fades out.
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        // Ads are paused only when a banner holder exists. Both the message ads provider and the
        // ad view are paused.
        if (adContainerHolder != null) {
            pauseAds();
            adContainerHolder.getAdView().pause();
        }
	}

    private void pauseAds() {
        ((MailApplication) getAppContext()).getDataManager()
                .getAdsManager()
                .getAdsProvider(AdLocation.Type.MESSAGE)
                .pause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
        // State callbacks run before super.onResume. A state deferred while paused is applied once
        // and then cleared, before action state is cleared.
        state.onResume(this);
        super.onResume();

        if (pendingState != null) {
            applyState(pendingState);
            pendingState = null;
        }
		actionHandler.clearState();

        if (adContainerHolder != null) {
            adContainerHolder.getAdView().resume();
        }
        bannerLoader.update();
	}


    protected void requestFolderPasswordCheck() {
		executeEvent(new FolderPasswordCheck(this, headerInfo.getFolderId()));
    }


    public void setupToolbar() {
        // Toolbar scroll tracking and click handling are set up only when both the activity and
        // the container exist.
        if (getActivity() != null && messageContainer != null) {
            toolbarAnimator = ((MainActivityHost) getActivity()).getToolbarAnimator();
            final ToolbarController.ScrollHost scrollHost = getContainerHost(getActivity());
            scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new ScrollTrackingListener(getActivity(), scrollHost));
            messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
                @Override
                public void onClicked() {
                    // Tapping the message brings the toolbar back.
                    toolbarAnimator.show(true, true);
                }
            });
            messageContainer.setToolbarAnimator(toolbarAnimator);
        }
	}

    public void dismissDialog() {
        // Nulling the dialog makes repeat calls do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		LOG.d("onDestroy");
        actionHandler.destroy();
        if (adapter != null) {
            adapter.release();
        }
        // If the fragment is destroyed while the reading timer still runs, the elapsed time is
        // reported as a read.
        if (analyticsTimer.isRunning()) {
            trackReadAction(analyticsTimer.getElapsed(), getContext());
        }
    }

	@Override
	public void onDestroyView() {
        LOG.d("onDestroyView");
		dismissDialog();
        dataManager.removeObserver(moneyAttachObserver);
        // The WebView is detached from its parent before destroy(), as WebView requires. It is
        // then nulled so later code sees it as gone.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // fragmentUtils wraps the bottom bar view, which is discarded with the view hierarchy.
        fragmentUtils = null;
        // super.onDestroyView runs last, after the WebView and observer are torn down.
        super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


    private void onMessageLoaded() {
        // This does nothing without loaded content or before the views exist (subjectView is set
        // only with the view).
        if (messageContent == null) {
            return;
        }

		if (subjectView == null) {
			return;
		}

		LOG.d("loaded messageContent = " + messageContent.getId());

        bindHeader(buildHeaderInfo(messageContent), true);
        populateAttachments();

        // Scripts are injected after the header and attachments are bound. The menu is rebuilt for
        // the new message, then the content is persisted.
        injectScripts();
        getActivity().invalidateOptionsMenu();
        persistMessage();
	}

    public void persistMessage() {
        // Only the fragment currently shown writes its content back to the data manager.
        if (isCurrentFragment() && messageContent != null) {
            dataManager.updateMessageContent(messageContent);
        }
    }

    @Analytics
    public void trackAdsView() {
        updateFooter();
        resetAttachClickListener();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }

        final Map<String, String> params = new LinkedHashMap<>();
        BannerAnalyticsProvider provider = new BannerAnalyticsProvider(isBannerVisible());
        params.put("type", String.valueOf(provider.bannerKey("banner")));
        // A hidden banner suppresses the ads view event.
        boolean suppressAdsView = provider.isBannerHidden();
        if (!(context instanceof AnalyticsContext) && !suppressAdsView) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("ads_readmsg_View", params);
        }
    }

    private void injectScripts() {
        if (isHeightApplied && messageContent != null) {
            // This runs only after the height has been applied and content exists. AMP mail clears
            // WebView cookies first, and its callback then prepares the AMP body. Plain mail gets
            // a script appended, and the result is passed to loadHtml2.
            executeEvent(ampEnabled ? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody()) : new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml()));
        }
    }

    @SuppressLint("NewApi")
    private void loadHtml(String html) {
        // The null base host is used for AMP mail, or when the NULL_BASE_HOST feature is on.
        boolean useNullHost = ampEnabled || CommonDataManager.getManager(getContext()).getFeatureChecker().isEnabled(MailFeature.NULL_BASE_HOST, new Void[0]);

        String baseUrl = "https://" + getString(useNullHost ? R.string.null_webview_base_host : R.string.webview_base_host);
        // The https base URL becomes the origin for relative URLs and scripts in the message HTML.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

        PerformanceMonitor monitor = PerformanceMonitor.from(getContext());
        // The prepare timer ends here and the render timer starts. Rendering is stopped in
        // onHtmlRendered.
        monitor.getPrepareTimer().stop();
        monitor.getRenderTimer().start();
    }

	/**
	 * Applies the reported content height to the message container.
	 *
	 * @param height content height
	 */
    @Override
	public void onContentHeightChanged(final int height) {
        if (messageContainer != null) {
            PerformanceMonitor monitor = PerformanceMonitor.from(getAppContext());
            monitor.getLayoutTimer().stop();


            messageContainer.setContentHeight(height);
        }
        // The reading timer restarts on every height change, so reading time is measured from the
        // latest layout.
        analyticsTimer.reset();
	}

    /**
	 * Called when the HTML content has been rendered: updates scroll analytics and reports the view.
	 */
	@Override
    @Analytics
	public void onHtmlRendered(int contentHeight) {
        if (messageContainer != null) {
            updateScrollAnalytics(messageContainer.getContentHeight());
            scrollRegistry.invalidate(messageContainer);
            PerformanceMonitor monitor = PerformanceMonitor.from(getAppContext());
            monitor.getOpenTimer().stop();
            monitor.getBodyTimer().stop();
            monitor.getRenderTimer().stop();

            // Signature views are tracked only when the message container exists.
            if (hasSignature()) {
                trackSignatureView();
            }
        }

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        final Map<String, String> simpleParams = new LinkedHashMap<>();
        // Reports whether any attachment shows an HTML thumbnail.
        simpleParams.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
        if (!(context instanceof AnalyticsContext)) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("MessageView_Event", simpleParams);
        }
	}

    @Analytics
    private void trackSignatureView() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        if (!(context instanceof AnalyticsContext)) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("FinesURLIdSig_View", params);
        }
    }

    private boolean hasSignature() {
        MailMessageContent message = getMessageContent();
        // A signature is detected by this marker inside the formatted body HTML.
        return message != null && message.getFormattedBodyHtml().contains("mail-app-replaced-attr-sig");
    }

    @Keep
    private boolean hasHtmlThumbnail() {
        MailMessageContent messageContent = getMessageContent();
        if (messageContent != null) {
            // The result is true if any attachment has non-empty thumbnail HTML.
            for (Attach attach : messageContent.getAttachList()) {
                if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onSubmitClick() {
        LOG.d("onSubmitClick");
        submit();
    }

	private void updateScrollAnalytics(int contentHeight) {
		// Scroll events are sent only when a listener is set and the content has a positive
		// height. A zero or negative height only logs.
		if (analyticsListener != null && contentHeight > 0) {
            // The attachment container may not have been measured yet. If it has not, it is
            // measured here against its parent's width so that its height counts in the page
            // height below.
            if (attachmentsAdapter != null && attachmentsAdapter.getItemCount() > 0 && attachContainer.getMeasuredHeight() == 0) {
                View v = (View) attachContainer.getParent();
                // 1073741823 is (1 << 30) - 1, the largest size a MeasureSpec can carry, so the
                // height is effectively unbounded.
                attachContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST)
                );
            }
			int currentScroll = messageContainer.getScrollContainerY();

            // Page height is the scrollable distance: the content plus the action header,
            // attachments and footer, minus the visible container height, floored at zero. For
            // example, 2000 + 300 + 200 + 500 - 1000 gives 2000; a short message that fits on
            // screen gives 0.
            int allPageHeight = Math.max(0, contentHeight + actionsContainer.getHeight() + attachContainer.getMeasuredHeight() + footerSections.getContainer().getHeight() - messageContainer.getHeight());

            //analytics
			sendScrollEvents(currentScroll, allPageHeight);
        } else {
            LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
        }
    }

	public void setAnalyticsListener(AnalyticsEventListener analyticsEventListener) {
        this.analyticsListener = analyticsEventListener;
	}

    private int getSmartReplyCenterY() {
        // This gives the vertical center of the smart reply section. For example, an offset of
        // 1200 plus half of an 80 px height gives 1240.
        return footerSections.getOffsetBefore(FooterSections.SMART_REPLY)
             + footerSections.getItemHeight(FooterSections.SMART_REPLY) / 2;
    }

    private void sendScrollEvents(int scroll, int height) {

        // Both events get the same scroll and page height, and each decides itself whether to
        // send.
        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scroll, height, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scroll, height, this);

    }

	private void setupWebView() {
		configureWebView(webView);
        webView.getSettings().setMixedContentMode(getMixedContentMode());

        HostProvider profileApi =
                new HostProvider(getActivity().getApplicationContext(), "new_mail_api",
                        R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        webView.getSettings().setUserAgentString(profileApi.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.d("Console message: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
		registerForContextMenu(webView);
	}

    private void loadImagesIfNeeded() {
        // Images are offered when the message has images or inline attachments.
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            actionHandler.onImagesAvailable();
        }
    }

	private HeaderInfo buildHeaderInfo(MailMessageContent messageContent) {
        return HeaderInfoBuilder.build(messageContent, headerInfo);
	}

    void setToggleChecked(boolean checked) {
        flagButton.setChecked(checked);
        flagButton.setEnabled(true);
    }

    private void bindHeader(HeaderInfo info, boolean updateAddresses) {
        setSubject(info.getSubject());
        setActionButtonsEnabled(info.isComparableWithMailMessage());
        setToggleChecked(info.isFlagged());
        setUnread(info.isNew());
        String date = DateFormatter.getInstance().formatDateTime(info.getTime(), getActivity().getApplicationContext());
        dateView.setText(date);
        dateView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_date, date));

        bindAddresses(info, updateAddresses);
        setupHiddenToggle();
        if (bottomBarView != null) {
            bindRecipients();
        }
	}

	private void refreshHeader() {
        // Before content loads, the header info passed in is used. false requests a non-instant
        // address update.
        bindAddresses(messageContent != null ? buildHeaderInfo(messageContent) : headerInfo, false);
        if (bottomBarView != null) {
            bindRecipients();
        }
	}

	private void setSubject(String subject) {
		// A null or empty subject is replaced by a placeholder, which is also what the long-press
		// copies.
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.mailbox_mailmessage_empty_subject);
		}
		subjectView.setText(subject);
        subjectView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_subject, subject));
	}

    /**
     * Binds the sender row of the header.
     */
    protected void bindAddresses(HeaderInfo info, boolean instantUpdate) {
        findFromBlock();
        bindLetterRow(LetterViewType.FROM, info.getFrom(), R.string.mailbox_from, fromDividerView, null);
	}

    protected void findFromBlock() {
        fromLetterView = (LetterView) actionsContainer.findViewById(R.id.from_addr_block);
    }

    protected void findToBlock() {
        toLetterView = (LetterView) actionsContainer.findViewById(R.id.to_addr_block);
    }

    protected void findCcBlock() {
        ccLetterView = (LetterView) actionsContainer.findViewById(R.id.cc_addr_block);
    }

    protected void findCcDivider() {
        ccDividerView = actionsContainer.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void findToDivider() {
        toDividerView = actionsContainer.findViewById(R.id.to_addr_block_top_divider);
    }

    protected void bindLetterView(LetterViewType to, String dataHolder, int id) {
        bindLetterRow(to, dataHolder, id, null, null);
	}

    protected void bindLetterRow(LetterViewType type, String dataHolder, int id, View custom, View inProgress) {
        LetterView letterView = type.getView(this);
        // With a null root, the layout params in the XML root are not applied. The label is sized
        // by setLabel instead.
        View label = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) label.findViewById(R.id.label)).setText(id);
        // setLabel always receives a view; a blank View stands in when no custom one is given.
        if (custom == null) {
            custom = new View(getActivity());
        }
        letterView.setLabel(label, custom);
        letterView.setVisibility(View.VISIBLE);
        // An empty address string clears the row and shows the in-progress view if one is given;
        // otherwise the row is hidden. A non-empty string is resolved asynchronously through
        // LoadAddressesEvent.
        if (TextUtils.isEmpty(dataHolder)) {
            letterView.removeItems();
            if (inProgress != null) {
                letterView.addView(inProgress, createRowParams());
            } else {
                letterView.setVisibility(View.GONE);
            }
        } else {
            executeEvent(new LoadAddressesEvent(this, type, dataHolder));
        }
    }

    protected void updateFromState(LetterViewType from, List<AddressBubble> data) {
        if (from == LetterViewType.FROM) {
            // This reads the first bubble, so a FROM list must not be empty. The options menu is
            // rebuilt only when the trusted flag changes.
            final boolean trusted = data.get(0).isTrusted();
            if (isPendingUpdate != trusted) {
                isPendingUpdate = trusted;
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    protected void fillLetterView(LetterViewType to, List<AddressBubble> data) {
        LetterView letterView = to.getView(this);
        letterView.removeItems();
        for (AddressBubble item : data) {
            letterView.addView(createBubbleView(item), createRowParams());
        }
    }

	private static LinearLayout.LayoutParams createRowParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setupHiddenToggle() {
        if (fromDividerView != null) {
            detailsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The hidden recipients block is inflated into buttonsPanel only on the first
                    // toggle. Recipients are bound and fragmentUtils is created at that point.
                    if (bottomBarView == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutRes(), buttonsPanel, true);
                        bottomBarView = buttonsPanel.findViewById(R.id.hidden_block);
                        bindRecipients();
                        fragmentUtils = new FragmentUtils(bottomBarView);
                    }
                    // When the details panel toggles, the button width is resized to fit the new
                    // label. Otherwise the checked state is reverted, and CompoundButton calls
                    // this listener again with the reverted value.
                    if (toggleDetailsPanel(isChecked)) {
                        ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                        int paddingLeft = detailsToggle.getPaddingLeft() + detailsToggle.getPaddingRight();
                        String text = (isChecked ? detailsToggle.getTextOn() : detailsToggle.getTextOff()).toString();
                        // The width is the left plus right padding plus the upper-cased label
                        // width. For example, 16 + 16 + 80 gives 112 px.
                        params.width = (int) (paddingLeft + detailsToggle.getPaint().measureText(text.toUpperCase()));

                        buttonView.setLayoutParams(params);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    protected void bindRecipients() {
        if (messageContent != null) {
            findToBlock();
            bindLetterView(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);

            findCcBlock();
            bindLetterView(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);

            findCcDivider();
            // Each divider is hidden when its address field is empty.
            ccDividerView.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);

            findToDivider();
            toDividerView.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
        }
    }


}
