package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import aol.mail.login.app.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.SaveAttachesToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.TintHelper;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.ui.fragments.mailbox.view.MailContentView;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.uikit.events.listener.MailViewEventListener;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * Provide UI to view mail
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.Callback, AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener,
        MailFooterState.FooterActions, MailContentView, ImagePresenterView, MailViewCallback,
        ExpandableFooterContainer.FooterVisibilityProvider, MailViewObserver, MailViewClient,
        BubblePopupWindow.Listener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    private State state = State.INITIALIZATION_STARTED;
    private boolean isLoadingFinished;

    private View contentView;
    private View accessDeniedBlock;

    private View loadingView;
    private HeaderInfo headerInfo;
    private MailMessageContainer messageContainer;
    private MailWebView webView;

    @Nullable
    private MailMessageContent messageContent;

    private ExpandableFooterContainer<FooterSections> footerSections;

    private MessageLoader messageLoader;

    private View fromDividerView;

    private ToggleButton toggleButton;

    private CheckableImageView checkableImage;
    private CheckableImageView flagButton;

    private TextView dateView;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private LinearLayout buttonsPanel;
    private ViewGroup actionsContainer;

    private ViewGroup readAdBlock;

    private MenuVisibilityListener menuVisibilityListener;

    private TextView attachCountLabel;
    private LinearLayout attachmentsContainer;
    private View attachmentsView;
    private View headerActionView;
    private View attachContainer;

    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachClouds;
    private Collection<AttachCloudStock> attachCloudStocks;

    private RecyclerView recyclerView;
    private ContentAdapter adapter;
    private AttachClickHolder attachClickState = new AttachClickHolder();

    private String accountEmail;

    private View footerView;

    private NewMailHelper newMailController = new NewMailHelper(this);

    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private boolean contactAdded = false;

    private State pendingState = null;

    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retry reloads with false; the password button below reloads with true.
            MailViewFragment.this.reloadMessage(false);
        }
    };

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MailViewFragment.this.reloadMessage(true);
        }
    };

    @Override
    protected void onInitError() {
        super.onInitError();
        // Drops any queued state before switching to the error state, so nothing queued earlier is
        // applied over it.
        pendingState = null;
        applyState(State.INITIALIZATION_ERROR);
    }

    public void updateHeaderPadding(boolean isAdRefreshing) {
        if (actionsContainer != null && readMailController != null) {
            int headerTopPadding;
            headerTopPadding = readMailController.getHeaderTopPadding(isAdRefreshing);
            actionsContainer.setPadding(
                    actionsContainer.getPaddingLeft(),
                    headerTopPadding,
                    actionsContainer.getPaddingRight(),
                    actionsContainer.getPaddingBottom());
            // Assumes webView is set whenever actionsContainer is; in createView, webView is
            // assigned before the first call here.
            webView.requestLayout();
        }
    }

    /**
     * Created on first use; later calls return the same instance.
     */
    MailViewEventListener getAdListener() {
        if (scrollStateChecker == null) {
            scrollStateChecker = new ScrollStateChecker();
        }
        return scrollStateChecker;
    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapter) {
            this.adapterListener = adapter;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            adapterListener.onContainerScrolled();
            // Always answers LISTENING; this listener never asks to stop.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class ContainerScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            if (analyticsListener != null) {
                // Position after this step is the current scroll plus dy. For example, a scroll of
                // 300 with dy 40 gives 340, which is compared with the maximum.
                int positionOnScreen = (messageContainer.getScrollContainerY() + dy);
                int maxScrollSize = container.getMaxScrollContainerY();
                sendScrollEvents(positionOnScreen, maxScrollSize);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Monitoring the opening of the options menu
     */
    private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {

        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                trackOptionMenuView();
            }
        }

        @Analytics
        private void trackOptionMenuView() {
            ContextWrapper analyticsContext;
            // When the fragment is not added, a bare AnalyticsContext is used, and the instanceof
            // check below skips logging. The event is logged only while attached.
            if (MailViewFragment.this.isAdded()) {
                analyticsContext = MailViewFragment.this.getActivity();
            } else {
                analyticsContext = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsTracker.from(analyticsContext)
                        .logEvent("Message_OptionMenu_View", params);
            }
        }
    }

    /**
     * Saves an image from the message body that the user picked as an attachment.
     */
    private class LoadBodyImageCallback implements AttachSaveCallback {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String sdCardPath) {
            // The file name is always attach.png inside the given directory, so repeated saves
            // target the same name.
            LoadBodyImageEvent event = new LoadBodyImageEvent(MailViewFragment.this, imageUrl, sdCardPath + "/attach.png");
            executeEvent(event);
        }
    }

    private class SaveAttachCallback implements AttachSaveCallback {

        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String sdCardPath) {
            // Dereferences messageContent without a check, so the content must be loaded before
            // the path arrives.
            SaveAttachEvent event = new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, sdCardPath);
            executeEvent(event);
        }
    }

    private class AttachLoader {
        /**
         * Holds only the latest source; setting a body image replaces an attach and the other way
         * round.
         */
        private AttachSaveCallback loader;

        void setBodyImageUrl(String imageUrl) {
            loader = new LoadBodyImageCallback(imageUrl);
        }

        void setAttachSource(AttachInformation attach) {
            loader = new SaveAttachCallback(attach);
        }

        /**
         * Does nothing until one of the setters has been called.
         */
        void dispatchImageUrl(String path) {
            if (loader != null) {
                loader.onImageUrl(path);
            }
        }
    }

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private void bindCategoryView(@NonNull View view, @DrawableRes int categoryIconResId, @ColorInt int categoryIconTintResId, @StringRes int categoryNameResId,
                                  boolean isNameBold, boolean isNameAllCaps, @ColorInt int categoryNameColor, @DrawableRes int switchIconResId, @ColorInt int switchIcontintResId) {
        ImageView categoryIcon = view.findViewById(R.id.category_icon);
        // mutate keeps the tint from reaching other drawables built from the same resource. The
        // resource has to be a vector drawable.
        Drawable categoryItemDrawable = VectorDrawableCompat.create(getResources(), categoryIconResId, null).mutate();
        TintHelper.applyTint(categoryItemDrawable, categoryIconTintResId);
        categoryIcon.setImageDrawable(categoryItemDrawable);

        FontTextView categoryTitle = view.findViewById(R.id.category_name);
        categoryTitle.setText(categoryNameResId);
        if (isNameBold) {
            categoryTitle.setCustomTypeface(FontTextView.createTypeface(Fonts.FONT_ROBOTO_MEDIUM));
        } else {
            categoryTitle.setCustomTypeface(FontTextView.createTypeface(Fonts.ROBOTO_REGULAR_TTF));
        }
        categoryTitle.setAllCaps(isNameAllCaps);
        categoryTitle.setTextColor(categoryNameColor);

        ImageView switchImageIcon = view.findViewById(R.id.category_switch);
        // -1 means no switch icon, and the icon is then hidden. The icon and the whole row open
        // the same dialog.
        if (switchIconResId != -1) {
            switchImageIcon.setVisibility(View.VISIBLE);
            Drawable switchItemDrawable = VectorDrawableCompat.create(getResources(), switchIconResId, null).mutate();
            TintHelper.applyTint(switchItemDrawable, switchIcontintResId);
            switchImageIcon.setImageDrawable(switchItemDrawable);
            switchImageIcon.setClickable(true);
            switchImageIcon.setOnClickListener(new PlateClickListener());
        } else {
            switchImageIcon.setVisibility(View.GONE);
        }

        view.setOnClickListener(new PlateClickListener());
    }

    private void shareAllAttaches() {
        if (messageContent != null) {
            // Runs only after content is loaded; the id comes from the header, not from the
            // content.
            executeEvent(new ShareAllAttachesEvent(this, collectAttachInformation(), getHeaderInfo().getMailMessageId(), accountEmail));
        }
    }

    private void saveAllAttaches() {
        if (messageContent != null) {
            String sdCardPath = DirectoryRepository.from(getContext()).getSaveDirectory().getAbsolutePath();
            executeEvent(new SaveAllAttachesEvent(this, collectAttachInformation(),
                    getHeaderInfo().getMailMessageId(), accountEmail, sdCardPath));
        }
    }

    /**
     * Order is plain attaches, then links, then cloud, then cloud stock. All four collections must
     * be non-null, or addAll throws.
     */
    private Collection<AttachInformation> collectAttachInformation() {
        Collection<AttachInformation> infoCollection = new ArrayList<>();

        infoCollection.addAll(attaches);
        infoCollection.addAll(attachLinks);
        infoCollection.addAll(attachClouds);
        infoCollection.addAll(attachCloudStocks);

        return infoCollection;
    }

    @Analytics
    private void saveAttachesToCloud() {
        // messageContent must be non-null here. When there is no ATTACHMENT-disposition attach,
        // the plural follows the total attach count; for example, two inline images pick the form
        // for 2.
        if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
            String message = this.getResources()
                    .getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
            ErrorReporter.from(getActivity()).builder().message(message).error().show();
        } else {
            // The tag lookup keeps a second progress dialog from being added while one exists. The
            // single-attach save uses the same tag, so either save blocks the other.
            SaveToCloudBaseProgress fragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
            if (fragment == null) {
                // A whole-message save clears the single-attach click target, while the
                // single-attach path sets it. The two paths report under different request codes.
                attachClickState.resetClickListener();
                fragment = SaveAttachesToCloudProgress.newInstance(getResources(), messageContent);
                fragment.setResultTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
                // commitAllowingStateLoss lets the dialog be added even after state was saved, but
                // then it may be missing after a restore.
                getFragmentManager().beginTransaction().add(fragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
            }
        }
        // Analytics is logged whether or not a dialog was opened, including the error branch.
        ContextWrapper analyticsContext;
        if (MailViewFragment.this.isAdded()) {
            analyticsContext = MailViewFragment.this.getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SaveToCloud"));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext)
                    .logEvent("Message_Attach_Action", params);
        }
    }

    private void saveAttachToCloud(Attach attach) {
        SaveToCloudBaseProgress fragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
        if (fragment == null) {
            attachClickState.setAttachClickListener(attach);
            fragment = SaveAttachesToCloudProgress.newInstance(getResources(), attach);
            fragment.setResultTarget(this, RequestCode.SAVE_TO_CLOUD);
            getFragmentManager().beginTransaction().add(fragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d(System.currentTimeMillis() + " onCreateView start");
        View view = inflater.inflate(getContainerLayoutRes(), container, false);
        // The tag is the 32-bit hash of the message id widened to long, so two different ids can
        // share a tag.
        view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());
        // Inflated without a parent and attached later through setHeader; the padding is applied
        // only after that.
        actionsContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
        attachmentsContainer = actionsContainer.findViewById(R.id.notice_container);
        fromDividerView = inflater.inflate(R.layout.mailview_toggle_view, null);


        messageContainer = view.findViewById(R.id.mailbox_mailmessage_content_view);
        messageContainer.setScrollListener(scrollRegistry);
        messageContainer.setNeedDrawBody(true);
        footerView = actionsContainer.findViewById(R.id.show_images_layout);
        // Hidden at first and shown only by later state changes.
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(showImagesClickListener);

        webView = messageContainer.getWebView();
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
        webView.addActionModeListener(this);
        // The activity is also told about action modes, but only when it implements the listener.
        MailWebView.ActionModeListener activity = getActivity() instanceof MailWebView.ActionModeListener ? (MailWebView.ActionModeListener) getActivity() : null;
        if (activity != null) {
            webView.addActionModeListener(activity);
        }

        webView.setVisibility(View.INVISIBLE);
        setupWebView();
        messageContainer.setHeader(actionsContainer);
        // Does nothing while readMailController is null. It relies on webView, which was assigned
        // above.
        updateHeaderPadding(false);

        loadingView = actionsContainer.findViewById(R.id.progress_bar);
        contentView = actionsContainer.findViewById(R.id.retry_block);
        headerActionView = actionsContainer.findViewById(R.id.retry);
        headerActionView.setOnClickListener(collapseClickListener);
        accessDeniedBlock = actionsContainer.findViewById(R.id.access_denied_block);
        accessDeniedBlock.findViewById(R.id.enter_password).setOnClickListener(expandClickListener);
        attachmentsView = actionsContainer.findViewById(R.id.unable_to_load_message);
        attachCountLabel = actionsContainer.findViewById(R.id.mailbox_attach_count_label);
        attachContainer = actionsContainer.findViewById(R.id.mailbox_mailcontent_attachcounter_view);

        this.dateView = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_theme);
        this.titleView = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_date);
        flagButton = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
        flagButton.setImageDrawable(getFlagIcon(getContext()));
        flagButton.setOnClickListener(new FlagClickListener());

        checkableImage = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
        checkableImage.setImageDrawable(getReadStateIcon(getContext()));
        checkableImage.setOnClickListener(new ActionClickListener());
        toggleButton = fromDividerView.findViewById(R.id.toggle_btn);
        // Starts disabled.
        toggleButton.setEnabled(false);
        updateToggleWidth();

        buttonsPanel = actionsContainer.findViewById(R.id.from_to_layout);
        inflater.inflate(getHeaderLayoutRes(), buttonsPanel, true);
        contentLayout = buttonsPanel.findViewById(R.id.from_addr_block_container);
        readAdBlock = actionsContainer.findViewById(R.id.read_msg_ad_block);
        bindHeader(headerInfo, false);

        recyclerView = actionsContainer.findViewById(R.id.attachments_gallery);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The loader starts only when active, before the state moves to finished.
        if (isLoaderActive()) {
            initMailLoader();
        }

        LOG.d(System.currentTimeMillis() + " onCreateView finish");

        // Moves forward only from INITIALIZATION_STARTED, so a state already applied during
        // creation, such as an init error, is kept.
        if (state == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }

        footerSections = new ExpandableFooterContainer<>(getActivity(), this);
        // Registered under MESSAGE_SHOWED; it reports scroll analytics only while an analytics
        // listener exists.
        scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new ContainerScrollListener());

        initAdView();
        return view;
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the order is part of the
     * behaviour: checked and enabled, then checked (disabled), then enabled, then WILD_CARD last.
     * Moving the wildcard up would hide every entry after it. Each copy is mutated so that the two
     * tints of one resource stay separate.
     */
    public static Drawable getReadStateIcon(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, drawable);

        drawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary_disabled));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);

        drawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.gray_normal));
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);

        drawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.gray_disabled));
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);
        return stateListDrawable;
    }

    /**
     * Same state order as the read icon: checked and enabled, checked, enabled, then the wildcard
     * fallback last.
     */
    public static Drawable getFlagIcon(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
        drawable.setTint(ContextCompat.getColor(context,R.color.ic_flag_checked));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},drawable);

        drawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.ic_flag_checked_disabled));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},drawable);

        drawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.gray_normal));
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},drawable);

        drawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
        drawable.setTint(ContextCompat.getColor(context, R.color.gray_disabled));
        stateListDrawable.addState(StateSet.WILD_CARD,drawable);
        return stateListDrawable;
    }

    private void updateToggleWidth() {
        Paint paint = toggleButton.getPaint();
        // The minimum width fits the longer of the upper-cased hide and show labels plus padding,
        // so the toggle keeps one width when its text changes. With padding 16 + 16 and label
        // widths 40 and 52 px, the width is 84.
        int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight()
                + Math.max(paint.measureText(getString(R.string.mailbox_hide).toUpperCase()),
                paint.measureText(getString(R.string.mailbox_show).toUpperCase())));
        fromDividerView.setMinimumWidth(width);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void configureWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLongClickable(true);
        // The initial scale is in percent, and 1 is below any allowed zoom, so the page opens at
        // the smallest scale. Together with wide viewport and overview mode, this fits the content
        // to the width.
        webView.setInitialScale(1);

        WebSettings webSettings = webView.getSettings();
        // Always loads from the network and never reads the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The current state handles the new view before the base class does its own setup;
        // swapping these two calls changes what the state sees.
        state.onViewCreated(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void finishActionMode() {
        if (webView != null) {
            webView.finishActionMode();
        }
    }


    protected void clearNotificationIfRead() {
        // Either a missing header or a missing id skips clearing.
        String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        if (mailMessageId != null && readMailController != null && readMailController.isShowingMessage(mailMessageId)) {
            clearNotification();
        }
    }

    public void clearNotification() {
        String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        if (mailMessageId != null) {
            ClearNotificationParams clearNotificationParams = new ClearNotificationParams.Builder(headerInfo.getAccountName())
                    .setMessageIds(headerInfo.getMailMessageId()).build();
            NotificationHandler.from(getActivity()).clearNotification(clearNotificationParams);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments, headerInfo keeps its previous value, and createView dereferences it.
        if (args == null) {
            LOG.e("Mail view fragment invoked with null arguments");
            return;
        }
        HeaderInfo headerInfoArg = (HeaderInfo) args.getParcelable("extra_mail_header_info");
        LOG.d("Header argument is '" + headerInfoArg);
        // A missing header argument leaves the current headerInfo in place.
        if (headerInfoArg != null) {
            headerInfo = headerInfoArg;
        }
        // Once true, the flag is not read again. A missing key reads as false.
        if (!isHeightApplied) {
            isHeightApplied = getArguments().getBoolean("extra_is_primary_fragment");
        }
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks are ignored once the fragment has no activity.
            if (getActivity() != null) {
                toggleRead();
            }
        }
    }

    static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {
        private final boolean adsDisabled;

        BannerAnalyticsProvider(Boolean areAdsDisabled) {
            adsDisabled = !areAdsDisabled;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String bannerKey(String folder) {
            return "banner";
        }
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View view) {
            // A null attach makes the click a no-op.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    public void cancelBodyLoad() {
        analyticsTimer.cancel();
    }

    public void resumeBodyLoad() {
        // A pending event is executed only if one is waiting.
        if (analyticsTimer.hasPendingEvent()) {
            executeEvent(analyticsTimer.takeEvent());
        }
    }
}
