package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.ParamEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachItem;
import ru.pelraro.logic.content.MailContentHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.PlatesManager;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.TransactionDialog;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.ImageLoadStateHolder;
import ru.pelraro.ui.fragments.mailbox.MailViewCallback;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartPlate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptPlate;
import ru.pelraro.ui.fragments.utils.ViewHelper;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.loading.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.Listener, AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions, MailViewCallback, ImagePresenterView, MessageContentView, ExpandableFooterContainer.FooterVisibilityProvider, PlatesHost, MenuActionsHost, BubblePopupWindow.PopupListener {
    private static final Log LOG = Log.getLog(MailViewFragment.class);
    @NonNull
    private Map<String, List<String>> headers = Collections.emptyMap();

    private class CategoryPlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private interface SaveTargetListener {
        void onTargetSelected(String path);
    }

    private class AttachSaveTargetListener implements SaveTargetListener {
        private final AttachInformation attachInformation;

        AttachSaveTargetListener(AttachInformation attachInformation) {
            this.attachInformation = attachInformation;
        }

        @Override
        public void onTargetSelected(String path) {
            // messageContent is dereferenced without a null check, so a save target may only be
            // chosen after content has loaded.
            runEvent(new SaveAttachEvent(MailViewFragment.this, attachInformation, messageContent.getId(),
                    accountEmail, path));
        }
    }

    private class ImageSaveTargetListener implements SaveTargetListener {
        private final String imageSource;

        public ImageSaveTargetListener(String imageSource) {
            this.imageSource = imageSource;
        }

        @Override
        public void onTargetSelected(String path) {
            // The image is always saved as "attach.png" inside the chosen directory. A "/"
            // separator is added to the path.
            runEvent(new LoadBodyImageEvent(MailViewFragment.this, imageSource, path + "/attach.png"));
        }
    }

    static class BannerEvaluator implements ParamEvaluator<String> {
        private final boolean enabled;

        /**
         * The flag is inverted, and a null Boolean throws NullPointerException on unboxing.
         */
        BannerEvaluator(Boolean disabled) {
            enabled = !disabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String evaluate(String value) {
            // The incoming value is ignored. The parameter always evaluates to "banner".
            return "banner";
        }
    }

    private class AttachClickHolder {

        /**
         * The clicked attachment decides the listener. After reset, it is the default instance
         * again rather than a new one.
         */
        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        void resetClickListener() {
            clickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            clickListener = new AttachClickListener(attach);
        }
    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer,
                int scrollY, int scrollYDelta) {
            adapterListener.onFooterScrolled();
            // Returning LISTENING keeps this listener registered, so every scroll notifies the
            // footer.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private boolean ampEnabled;

    private MailWebViewClient fileSaveCallback;

    private CheckableImageView flagView;

    private CheckableImageView unreadView;

    private boolean isPendingUpdate;

    private LetterView fromView;
    private LetterView toView;
    private LetterView ccView;

    private View headerContainer;
    private View contentContainer;
    private View progressView;
    private View errorContainer;
    private View protectedFolderView;
    private View errorMessageView;
    private View retryButton;
    private View moreButton;

    private ToggleButton showDetailsToggle;

    private TextView subjectView;

    private LinearLayout attachContainer;

    private View attachDivider;

    private ReadMailController readMailController;

    private View footerView;

    private ViewGroup footerContainer;

    private MailViewImagePresenter actionHandler;

    private CommonDataManager dataManager;

    @Nullable
    private AnalyticsEventListener analyticsListener;

    private LinearLayout bottomActionsLayout;

    private RelativeLayout headerLayout;

    private MailApplication application;

    private ViewHelper viewHelper;

    private ToolbarController toolbarController;

    private ToolbarController.MailViewEventListener scrollStateChecker;

    private MessageLoader messageLoader;

    private MailContentHolder contentHolder;

    private boolean isRestored;
    private boolean isAttachedOnce;

    private CategoryViewModel categoryViewModel;

    private boolean isLoadingFinished;

    private ReceiptPlate receiptPlate;

    private AbandonedCartPlate abandonedCartPlate;

    private FinesViewDelegate finesPlate;

    private MobilesPaymentViewDelegate mobilePaymentPlate;

    private PlatesManager platesManager;

    private HeaderInfo headerInfo;

    private TextView senderView;

    private TextView dateView;

    private MailMessageContainer messageContainer;

    private MailWebView webView;

    private LoadingDialog dialog;

    @Nullable
    private MailMessageContent messageContent;

    @Nullable
    private BannersContent bannersContent;

    @Nullable
    private BannersContent bottomBannersContent;

    private int pendingScrollY;

    private Collection<Attach> attaches;

    private Collection<AttachLink> attachLinks;

    private Collection<AttachCloud> attachClouds;

    private Collection<AttachCloudStock> attachCloudStocks;

    private View attachmentsView;

    private RecyclerView recyclerView;

    private AttachAdapter attachAdapter;

    private ViewGroup actionsContainer;

    private FooterView attachPresenter;

    private DfpBannerHolder adContainerHolder;

    private ContentAdapter adapter;
    private ExpandableFooterContainer<FooterSections> footerSections;

    private String accountEmail;

    private AttachClickHolder attachClickState = new AttachClickHolder();

    /**
     * Starts empty so callers can iterate before any money attachments arrive.
     */
    private Collection<AttachMoney> moneyAttaches = new ArrayList<>();

    private NewMailHelper newMailHelper = new NewMailHelper(this);

    private AttachInformation selectedAttach = null;

    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private BannerPlacer analyticsTimer = new BannerPlacer();
    private SizeHelper bannerLoader = new SizeHelper();

    private final ImageLoadStateHolder imageLoaderState = new ImageLoadStateHolder();

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    private boolean contactAdded = false;

    private boolean isHeightApplied = false;

    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(false);
        }
    };

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(true);
        }
    };

    private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View view) {
            // The image presenter is paused before the event is tracked.
            actionHandler.pause();
            // Analytics is sent only while the fragment is attached. Otherwise a placeholder
            // context is chosen and the instanceof check skips tracking.
            Context application = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
            if (!(application instanceof AnalyticsContext)) {
                AnalyticsTracker.from(application).trackEvent("Show_Images_Btn_Pressed_Event", params);
            }
        }
    };
    private final ResourceObserver moneyAttachObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            // Money attachment changes before content has loaded are ignored. The update is keyed
            // by the generated id, not the message id.
            if (messageContent != null) {
                runEvent(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getGeneratedId()));
            }
        }
    };

    private final ClickableSpan dkimInfoSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            LOG.d("There was a click on the link to learn more about dkim");
            ChromeTabsLauncher.forUrl(getConfiguration().getDkimInfoUrl()).launch(getActivity());
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The DKIM info link keeps the paint's other settings but is drawn without an
            // underline.
            paint.setUnderlineText(false);
        }
    };

    private BaseAttachAdapter.OnItemClickListener attachItemClickListener = new BaseAttachAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The adapter item at the clicked position is cast to AttachItem before opening.
            AttachItem attachItem = CastUtils.cast(attachAdapter.getItem(position), AttachItem.class);
            openAttach(attachItem);
        }
    };

    private AttachLoader attachLoader = new AttachLoader();

    private class ScrollStateChecker implements ToolbarController.MailViewEventListener {
        @Override
        public boolean canScrollFurther() {
            // Outside the current fragment scrolling is never blocked. In the current one, it
            // continues only between the top and bottom toolbar bands. With a 100 px
            // toolbar_min_height and a max scroll of 1000, positions 100 through 900 return true.
            return !isCurrentFragment() || (!isAboveToolbar() && !isAtBottom());
        }

        public boolean isAboveToolbar() {
            // True while the scroll position is less than one toolbar height from the top.
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            // True once the scroll position passes max scroll minus one toolbar height. With 1000
            // and 100, that is any position above 900.
            return (messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext())) < messageContainer.getScrollContainerY();
        }
    }

    enum FooterSections implements FooterDelegate.Provider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDelegate.BlankDelegate());

        @NonNull
        private final FooterDelegate mDelegate;

        /**
         * Each constant holds its own delegate instance. Only BLANK_FRAME uses BlankDelegate; all
         * others get DefaultDelegate.
         */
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
        private final PublisherAdView adView;

        @NonNull
        private final ViewGroup container;

        DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // With a null root, the container has no parent yet and its root layout_ attributes
            // are not applied.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            // The ad fills the container's width, and its height follows its content.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // Loaders started by this fragment must deliver a String, or the cast throws
        // ClassCastException.
        handleLoadResult(loader, (String) result);
    }

    private void showCancelTransactionDialog(AttachMoneyViewModel model) {
        TransactionDialog cancelDialog = CancelMoneyTransactionDialog.newInstance(model.getTransactionId(), "SENT");
        cancelDialog.setRequestTarget(this, RequestCode.CANCEL_TRANSACTION);
        // commitAllowingStateLoss lets the dialog be added even after state was saved. It may then
        // be lost on restore.
        getFragmentManager().beginTransaction().add(cancelDialog, "cancel_money").commitAllowingStateLoss();
    }

    private void setActionsEnabled(boolean enabled) {
        unreadView.setEnabled(enabled);
        flagView.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    private void showLoadingError(boolean showRetry) {
        // The content state listener is detached before the error views are shown.
        setContentStateListener((ContentStateListener) null);
        clearFooter();
        setupToolbar();
        errorContainer.setVisibility(View.VISIBLE);
        errorMessageView.setVisibility(View.VISIBLE);
        // The retry button is only ever shown here, never hidden. A hidden state must come from
        // elsewhere.
        if (showRetry) {
            retryButton.setVisibility(View.VISIBLE);
        }
        // The controller is told which message failed, by id.
        readMailController.onMessageLoadFailed(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    private void hideProtectedFolderView() {
        protectedFolderView.setVisibility(View.GONE);
    }

    private void showProtectedFolderStub() {
        clearFooter();
        setupToolbar();
        errorContainer.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);
        protectedFolderView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        ((TextView) protectedFolderView.findViewById(R.id.message_in_protected_folder)).setText(getProtectedFolderMessage());
        // In a protected folder, the bottom actions, read and flag toggles, attachments and body
        // are all hidden or cleared.
        bottomActionsLayout.setVisibility(View.GONE);
        unreadView.setEnabled(false);
        flagView.setEnabled(false);
        readMailController.onMessageInProtectedFolder(headerInfo.getMailMessageId());
        attachmentsView.setVisibility(View.GONE);
        setBodyText(null);
    }

    protected String getProtectedFolderMessage() {
        long folderId = getHeaderInfo2().getFolderId();
        CommonDataManager manager = dataManager;
        String folderName = null;
        // The activity is cast to AccessListener, so the host must implement it.
        MailBoxFolder folder = manager.getFolder(new AccessCallBackHolder((AccessListener) getActivity(), null),
                folderId);
        if (folder != null) {
            folderName = folder.getName(getActivity());
        }
        // Falls back to the generic text when the folder is not found or has no name.
        return folderName == null ? getString(R.string.message_in_protected_folder)
                : getString(R.string.message_in_protected_folder_template, folderName);
    }

    public static MailViewFragment newInstance(HeaderInfo info) {
        return FragmentFactory.createFragment(info);
    }

    public static MailViewFragment newInstance(HeaderInfo info, boolean calledFromAccountList) {
        return FragmentFactory.createFragment(info, calledFromAccountList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReadMailController.
        readMailController = CastUtils.cast(activity, ReadMailController.class);
        fileSaveCallback = new MailWebViewClient(this);
        getContainerHost(activity).addListener(getAdListener());
        receiptPlate = new ReceiptPlate(this);
        abandonedCartPlate = new AbandonedCartPlate(this);
        finesPlate = new FinesViewDelegate(this);
        mobilePaymentPlate = new MobilesPaymentViewDelegate(this);
        LOG.d("onAttach");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The invalidate runnable calls getWebView(), so pending posts are dropped when the
        // fragment leaves its activity.
        mainHandler.removeCallbacks(invalidateRunnable);
        // This removes the listener that onAttach added. Both calls use getAdListener(), so they
        // must return the same listener.
        getContainerHost(getActivity()).removeListener(getAdListener());
        // The web view client keeps a fragment reference. It is cleared so callbacks after detach
        // do not reach this fragment.
        fileSaveCallback.clearFragmentReference();
        LOG.d("onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only when the fragment is recreated from saved state.
        isRestored = savedInstanceState != null;
        actionHandler = createImagePresenter(new ImageLoaderModeManagerImpl(
                PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
        // Plates are created in onAttach, which runs before onCreate, so they exist when their
        // state is restored here.
        if (savedInstanceState != null) {
            // The "selected_attach" key is read back as an Attach. It is null when the key is
            // absent.
            selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            MailViewImagePresenterImpl.State savedImageState =
                    (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            // Without a saved image state, the presenter keeps the state it was built with.
            if (savedImageState != null) {
                actionHandler.restoreState(savedImageState);
            }
            receiptPlate.restoreState(savedInstanceState);
            abandonedCartPlate.restoreState(savedInstanceState);
            finesPlate.restoreState(savedInstanceState);
            mobilePaymentPlate.restoreState(savedInstanceState);
        }
        application = (MailApplication) getActivity().getApplicationContext();
        dataManager = CommonDataManager.from(getActivity());
        platesManager = new PlatesManager(getAppContext());
        readArguments();
        setHasOptionsMenu(true);
    }

    public void requestHeaderInfo() {
        Locator.from(getContext()).locate(EventFactory.class).loadHeaderInfo(this, headerInfo);
    }

    public void onContentLoaded() {
        // Scripts are injected only on the first content load of this instance. Later loads only
        // update scroll analytics.
        if (!isHeightApplied) {
            isHeightApplied = true;
            injectScripts();
        }
        // The container may still be null when content loads before the views exist.
        if (messageContainer != null) {
            updateScrollAnalytics(messageContainer.getContentHeight());
        }
    }

    private MailViewImagePresenter createImagePresenter(ImageLoaderModeManager modeManager, ImagePresenterView view) {
        return new MailViewImagePresenterImpl(modeManager, view);
    }

    @Override
    @NonNull
    public MenuActionsProvider getMenuActionsProvider() {
        return new MenuActionsProvider.Default<>(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A hidden fragment leaves the menu alone. A visible one clears existing items, then
        // inflates both mailview menus.
        if(isVisible()) {
            menu.clear();
            inflater.inflate(R.menu.mailview_actions, menu);
            inflater.inflate(R.menu.mailview_additional_actions, menu);
            super.onCreateOptionsMenu(menu, inflater);
            ActionBar actionBar = getActionBarOrNull();
            // The null check keeps repeated onCreateOptionsMenu calls from registering the same
            // listener more than once.
            if (actionBar != null && menuVisibilityListener == null) {
                menuVisibilityListener = new MenuVisibilityListener();
                actionBar.addOnMenuVisibilityListener(menuVisibilityListener);
            }
        }
    }

    @Nullable
    private ActionBar getActionBarOrNull() {
        FragmentActivity activity = getActivity();
        // The host is cast to AppCompatActivity. The result is null when the fragment has no
        // activity.
        return activity != null ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    private MenuVisibilityListener menuVisibilityListener;

    private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {

        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                trackOptionMenuView();
            }
        }

        @Analytics
        private void trackOptionMenuView() {
            // Same attached-only rule as the show-images event. A detached fragment yields a
            // placeholder context and nothing is tracked.
            Context application = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            if (!(application instanceof AnalyticsContext)) {
                AnalyticsTracker.from(application).trackEvent("Message_OptionMenu_View", params);
            }
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        // The listener is unregistered and nulled so the next onCreateOptionsMenu registers a
        // fresh one.
        if (menuVisibilityListener != null) {
            ActionBar actionBar = getActionBarOrNull();
            if (actionBar != null) {
                actionBar.removeOnMenuVisibilityListener(menuVisibilityListener);
            }
            menuVisibilityListener = null;
        }
        super.onDestroyOptionsMenu();
    }
}
