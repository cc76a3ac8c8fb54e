/*
 * Shows one mail in a WebView-based screen: the HeaderInfo from the fragment arguments names the
 * mail, GetMessageEvent loads its content and banners, and the State enum moves the fragment from
 * initialization through loading to RENDERED, LOAD_ERROR or ACCESS_DENIED. Once content arrives,
 * the header rows, the attachment strip, the HTML or AMP body, the footer sections (smart replies,
 * contact card, ads) and the toolbar menu are bound in turn. Background work runs as
 * FragmentAccessEvent subclasses whose call handlers come back into the fragment, and results of
 * dialogs and activities return through onRequestResult. Lifecycle order matters: onAttach creates
 * the plates before onCreate restores them, createView wires the views, onViewCreated hands
 * control to the current State, and onResume applies any deferred state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.print.PrintDocumentAdapter;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.StateSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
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
import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.AnalyticsValueProvider;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.analytics.Evaluator;
import ru.pelraro.analytics.ParamEvaluator;
import ru.pelraro.analytics.TrackerContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.attachments.AttachMoneyMapper;
import ru.pelraro.logic.category.CategoryResolver;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachItem;
import ru.pelraro.logic.content.CallbackHolder;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.ContactDisplay;
import ru.pelraro.logic.content.ContactInfo;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.ItemAction;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.logic.content.impl.AccessCheckedBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkNoSpamRequest;
import ru.pelraro.logic.content.impl.MoveToTrashRequest;
import ru.pelraro.logic.content.impl.ReadTimeCalculator;
import ru.pelraro.logic.content.impl.RemoveFromTrashRequest;
import ru.pelraro.logic.content.impl.ThreadModeProvider;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.logic.plates.PlatesManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.HostProvider;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.MailViewHost;
import ru.pelraro.ui.MainActivityHost;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachOpener;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.contact_info.ContactInfoFragment;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.ActionDialog;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialogBase;
import ru.pelraro.ui.dialogs.SaveAttachesToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.dialogs.TransactionDialog;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.UnsubscribeDialogs;
import ru.pelraro.ui.fragments.adapter.AdBannerAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.AttachItemDecoration;
import ru.pelraro.ui.fragments.adapter.AttachThumbnails;
import ru.pelraro.ui.fragments.adapter.AttachViewItem;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.ImageLoadStateHolder;
import ru.pelraro.ui.fragments.adapter.ItemActionListener;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyItemDecoration;
import ru.pelraro.ui.fragments.adapter.metathreads.TintHelper;
import ru.pelraro.ui.fragments.mailbox.MailViewCallback;
import ru.pelraro.ui.fragments.mailbox.category.CategoryTypeAnalytics;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.category.ChangeCategoryDialog;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartPlate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptPlate;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.utils.FragmentUtils;
import ru.pelraro.ui.fragments.utils.ViewHelper;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.AddressBubble;
import ru.pelraro.ui.fragments.view.BubbleItem;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactBubble;
import ru.pelraro.ui.fragments.view.ContactBubbleItem;
import ru.pelraro.ui.fragments.view.ContactItem;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.uikit.dialog.alert.DialogBuilder;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.toolbar.scroll.ScrollController;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.ProductFlavor;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.MessagePrinter;
import ru.pelraro.util.print.MessageSaver;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.safeutils.SafePackageManager;
import ru.pelraro.view.letterview.LetterView;
import ru.pelraro.uikit.toolbar.ToolbarController.MailViewEventListener;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.Listener, AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions, MailViewCallback, ImagePresenterView, MessageContentView, ExpandableFooterContainer.FooterVisibilityProvider, PlatesHost, MenuActionsHost, MailViewObserver, MailViewClient, BubblePopupWindow.PopupListener, SubmitHandlerJsBridge.SubmitListener {
    private static final Log LOG = Log.getLog(MailViewFragment.class);
    /**
     * Request headers added to the DFP banner request in applyRequestHeaders. It starts as an
     * empty map so that iterating it before setAdHeaders has run adds nothing.
     */
    @NonNull
    private Map<String, List<String>> headers = Collections.emptyMap();

    /**
     * Remembers which save-to-cloud action ran last, so that a retry (retrySaveToCloud, or the
     * retry action of showSaveToCloudError) repeats that action. The default re-saves every
     * attachment; setAttachClickListener narrows it to one attachment.
     */
    private class AttachClickHolder {

        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        /**
         * Called by saveAttachesToCloud before it starts a save of all attachments, so that a
         * later retry saves all of them again.
         */
        void resetClickListener() {
            clickListener = defaultClickListener;
        }

        /**
         * Called by saveAttachToCloud, so that a retry saves just this attachment again.
         */
        void setAttachClickListener(Attach attach) {
            clickListener = new AttachClickListener(attach);
        }
    }

    /**
     * Registered at the ITALIA_AD position in bindDfpBanner. On each container scroll it tells the
     * banner binder's footer callback, and it returns LISTENING so that the registry keeps it.
     */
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
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Set in onContentLoaded when the configuration allows AMP and the content has a non-empty AMP
     * body. It picks the AMP path in injectScripts and refreshContent and the null base host in
     * loadHtml. onAmpLoadingError clears it, which falls back to the formatted HTML.
     */
    private boolean ampEnabled;

    /**
     * Created in onAttach and holding the fragment weakly. onDetach drops that reference.
     * saveMessageToFile hands it to MessageSaver, and its onPageFinished then starts printing.
     */
    private MailWebViewClient mailWebViewClient;

    private CheckableImageView flagView;

    private CheckableImageView unreadView;

    /**
     * Holds the trusted flag of the first FROM address, as updateFromState reads it. When it is
     * true, onPrepareOptionsMenu keeps the unmute item and removes mute; when it is false, it does
     * the reverse.
     */
    private boolean isPendingUpdate;

    private LetterView fromView;
    private LetterView toView;
    private LetterView ccView;
    private View ccDividerView;
    private View toDividerView;

    /**
     * The fields from here to moreButton that createView fills are set to views of the inflated
     * header there.
     */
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
    private View attachContainer;

    private View attachDivider;

    /**
     * The host activity, cast in onAttach. It is told of loading failures, protected folders and
     * opened messages, and it supplies the header's top padding.
     */
    private ReadMailController readMailController;

    private View footerView;

    private ViewGroup footerContainer;

    /**
     * Decides whether remote images load and answers through onImagesBlocked or onImagesAllowed.
     * It is created in onCreate, its state is kept across recreation through the saved bundle, and
     * it is destroyed in onDestroy.
     */
    private MailViewImagePresenter imagePresenter;

    private CommonDataManager dataManager;

    /**
     * Receives the scroll analytics events. While it is null, updateScrollAnalytics and
     * ContainerScrollListener send nothing.
     */
    @Nullable
    private AnalyticsEventListener analyticsListener;

    private LinearLayout bottomActionsLayout;

    private RelativeLayout headerLayout;

    private MailApplication application;

    private ViewHelper viewHelper;

    private ToolbarController toolbarController;

    /**
     * Created lazily in getAdListener, so that the listener added to the scroll host in onAttach
     * is the same object onDetach removes.
     */
    private ToolbarController.MailViewEventListener scrollStateChecker;


    private boolean isRestored;
    /**
     * Guards requestContactMeta, so that money attachments are requested from the data manager at
     * most once per fragment instance.
     */
    private boolean isAttachedOnce;

    private CategoryViewModel categoryViewModel;

    /**
     * Keeps the flag from onLoadError. The LOAD_ERROR state passes it to showLoadingError to
     * decide whether the retry button shows.
     */
    private boolean isLoadingFinished;

    /**
     * The four plates are built in onAttach because onCreate restores their saved state, and
     * onAttach runs before onCreate.
     */
    private ReceiptPlate receiptPlate;

    private AbandonedCartPlate abandonedCartPlate;

    private FinesViewDelegate finesPlate;

    private MobilesPaymentViewDelegate mobilePaymentPlate;

    private PlatesManager platesManager;

    /**
     * Comes from the arguments in readArguments and is replaced by onHeaderInfoLoaded. Most
     * actions read the message id, folder id and account from it.
     */
    private HeaderInfo headerInfo;

    private TextView senderView;

    private TextView dateView;

    private MailMessageContainer messageContainer;

    private MailWebView webView;
    /**
     * Set once the user presses the show-images button. getImageLoaderState reports it, and the
     * blocked-images analytics is skipped after it is set.
     */
    private boolean showImages;

    private LoadingDialog dialog;

    /**
     * Null until onContentLoaded. Most content-dependent code checks it first, and
     * LOADED_CONTENT_OK drops it when its id differs from the header's message id.
     */
    @Nullable
    private MailMessageContent messageContent;

    @Nullable
    private BannersContent bannersContent;

    @Nullable
    private BannersContent bottomBannersContent;

    private int pendingScrollY;

    /**
     * The attachment collections from here down are filled in populateAttachments.
     * collectAttachInformation and refreshAttachmentsList join them in this order: attaches,
     * links, cloud, cloud stock.
     */
    private Collection<Attach> attaches;

    private Collection<AttachLink> attachLinks;

    private Collection<AttachCloud> attachClouds;

    private Collection<AttachCloudStock> attachCloudStocks;

    private View attachmentsView;

    private RecyclerView recyclerView;

    /**
     * Created in populateAttachments. Position-based lookups (onAttachSelected, showAttachDialog,
     * findAttachByPartId) and refreshAttachmentsList depend on it.
     */
    private AttachAdapter attachAdapter;

    /**
     * The header view inflated from mailview_header and set as the message container's header.
     * Most header views are looked up inside it.
     */
    private ViewGroup actionsContainer;

    /**
     * Built on the first addFooterCard call and rebound on later calls, so that the footer reuses
     * one card view.
     */
    private FooterView footerCard;

    /**
     * Made at the end of createView. onPause, onResume and onDestroyView pause, resume and destroy
     * its ad view in step with the fragment.
     */
    private DfpBannerHolder adContainerHolder;

    /**
     * The DFP banner binder. A non-null value means the banner is already bound, which stops
     * bindDfpBanner from binding it twice. onDestroy releases it.
     */
    private ContentAdapter adapter;
    /**
     * Holds the footer items keyed by FooterSections. Its container is set as the message
     * container's footer in updateFooter and onSmartRepliesLoaded.
     */
    private ExpandableFooterContainer<FooterSections> footerSections;

    /**
     * Set to the loaded content's From value in populateAttachments. It is the address used for
     * mute from the menu and is passed to the attachment save and share events.
     */
    private String accountEmail;

    private AttachClickHolder attachClickState = new AttachClickHolder();

    private Collection<AttachMoney> moneyAttaches = new ArrayList<>();

    private NewMailHelper newMailHelper = new NewMailHelper(this);

    private AttachInformation selectedAttach = null;

    /**
     * The current State. It changes only through applyState.
     */
    private State state = State.INITIALIZATION_STARTED;
    /**
     * A state deferred by State.applyPendingState because the fragment was not resumed. onResume
     * applies and clears it, and onInitError clears it.
     */
    private State pendingState = null;
    /**
     * onAmpLoadingError is posted here, so that the WebView calls it makes run on the main thread
     * whichever thread reports the error. onDetach also removes invalidateRunnable from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set as the message container's scroll listener in createView. Listeners for the toolbar, the
     * analytics and the banners are registered in it by position.
     */
    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    /**
     * Timer for reading time and for a deferred body-load event. onContentHeightChanged resets it,
     * resumeBodyLoad executes its pending event, and onDestroy reports its elapsed time while it
     * is running.
     */
    private BannerPlacer analyticsTimer = new BannerPlacer();
    /**
     * Creates the banner loaders used by showBanner. onResume updates it and onSaveInstanceState
     * saves it.
     */
    private SizeHelper bannerLoader = new SizeHelper();

    private final ImageLoadStateHolder imageLoaderState = new ImageLoadStateHolder();

    /**
     * Posted work that redraws the WebView. onDetach removes it from mainHandler.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    /**
     * The last answer of CheckEmailInSystemContactsEvent. The footer is rebuilt only when the
     * answer changes.
     */
    private boolean contactAdded = false;

    /**
     * Gate for injectScripts. readArguments sets it for the primary fragment, so that its body
     * renders as soon as content arrives; the other fragments wait for the first onContentLoaded.
     */
    private boolean isHeightApplied = false;

    /**
     * On the retry button: asks for the message again without offering a folder password dialog.
     */
    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(false);
        }
    };

    /**
     * On the enter-password button of the access-denied block. Passing true makes GetMessageEvent
     * hand a folder denial to its superclass instead of posting onAccessDenied.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(true);
        }
    };

    /**
     * Pauses the image presenter after recording the user's choice. This is the analytics pattern
     * used throughout: a detached fragment gets a placeholder AnalyticsContext, and the instanceof
     * check then skips tracking, so events are sent only while the fragment is added.
     */
    private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View view) {
            showImages = true;
            imagePresenter.pause();
            Context application = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
            if (!(application instanceof AnalyticsContext)) {
                AnalyticsTracker.from(application).trackEvent("Show_Images_Btn_Pressed_Event", params);
            }
        }
    };
    /**
     * Fires when the money attachments data changes and reloads them for the shown mail. The State
     * onViewCreated hook registers it and onDestroyView removes it. Nothing is loaded while there
     * is no content.
     */
    private final ResourceObserver moneyAttachObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            if (messageContent != null) {
                executeEvent(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getRowId()));
            }
        }
    };

    /**
     * The clickable "read more" span of the unverified-sender warning. It opens the configured
     * DKIM info URL in a custom tab, and updateDrawState turns off the underline that spans draw
     * by default.
     */
    private final ClickableSpan dkimInfoSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            LOG.d("There was a click on the link to learn more about dkim");
            ChromeTabsLauncher.forUrl(getConfiguration().getDkimInfoUrl()).open(getActivity());
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(false);
        }
    };

    /**
     * Casts the tapped adapter item to AttachItem and hands it to openAttach.
     */
    private BaseAttachAdapter.OnItemClickListener attachItemClickListener = new BaseAttachAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            AttachItem attachItem = CastUtils.cast(attachAdapter.getItem(position), AttachItem.class);
            openAttach(attachItem);
        }
    };

    /**
     * Holds the pending save target until the folder browser returns (SAVE_ATTACHMENT in
     * onRequestResult). pendingImageSave and attachActionHolder refer to this same object.
     */
    private AttachLoader attachLoader = new AttachLoader();

    /**
     * A tapped transfer is offered for cancelling; attachments open through onAttachSelected.
     */
    private void openAttach(AttachItem item) {
        if (item instanceof AttachMoneyViewModel) {
            showCancelTransactionDialog((AttachMoneyViewModel) item);
        }
    }

    /**
     * Tells the toolbar controller whether the message can scroll further. A fragment that is not
     * the current page reports true, so that it never holds the toolbar back.
     */
    private class ScrollStateChecker implements ToolbarController.MailViewEventListener {
        @Override
        public boolean canScrollFurther() {
            // The result is false while the content is above the toolbar's height or at its
            // bottom. With a toolbar of 56 px, a scroll of 30 returns false.
            return !isCurrentFragment() || (!isAboveToolbar() && !isAtBottom());
        }

        public boolean isAboveToolbar() {
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        /**
         * For a maximum scroll of 2000 and a toolbar of 56, a scroll of 1945 counts as the bottom,
         * because 2000 − 56 = 1944 is less than 1945.
         */
        public boolean isAtBottom() {
            return (messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext())) < messageContainer.getScrollContainerY();
        }
    }

    /**
     * Keys of the footer sections. Each one carries the FooterDelegate the container uses for it:
     * BLANK_FRAME gets a BlankDelegate and the others get a DefaultDelegate.
     */
    enum FooterSections implements FooterDelegate.Provider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDelegate.BlankDelegate());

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

    /**
     * Wraps the DFP ad view in the inflated google_dfp_banner_container view. bindDfpBanner adds
     * the container to the footer as DFP_AD_BAR.
     */
    private static class DfpBannerHolder {

        @NonNull
        private final PublisherAdView adView;

        @NonNull
        private final ViewGroup container;

        DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            // The ad takes the container's full width and its own height.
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

    /**
     * The only loader is the one startPrinting starts. It yields a String, which is passed on as
     * the subject.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        reportSubjectLoaded(loader, (String) result);
    }

    /**
     * The dialog's result returns as CANCEL_TRANSACTION in onRequestResult, which cancels the
     * transaction by its "extra_tr_id". commitAllowingStateLoss keeps the add from throwing after
     * the state has been saved.
     */
    private void showCancelTransactionDialog(AttachMoneyViewModel model) {
        TransactionDialog cancelDialog = CancelMoneyTransactionDialog.newInstance(model.getTransactionId(), "SENT");
        cancelDialog.setRequestTarget(this, RequestCode.CANCEL_TRANSACTION);
        getFragmentManager().beginTransaction().add(cancelDialog, "cancel_money").commitAllowingStateLoss();
    }

    /**
     * The read and flag header buttons are enabled or disabled together.
     */
    private void setActionsEnabled(boolean enabled) {
        unreadView.setEnabled(enabled);
        flagView.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    /**
     * Replaces the body with the error block. The footer is cleared and the toolbar wiring is
     * redone, because these views can show before any content has loaded. The retry button is only
     * made visible here, never hidden.
     */
    private void showLoadingError(boolean showRetry) {
        clearFooter();
        setupToolbar();
        errorContainer.setVisibility(View.VISIBLE);
        errorMessageView.setVisibility(View.VISIBLE);
        if (showRetry) {
            retryButton.setVisibility(View.VISIBLE);
        }
        // The controller learns of the failure before the WebView is hidden.
        readMailController.onMessageLoadFailed(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    private void hideProtectedFolderView() {
        protectedFolderView.setVisibility(View.GONE);
    }

    /**
     * Shows the protected-folder notice in place of the message. The read and flag buttons, the
     * bottom actions and the attachments are disabled or hidden.
     */
    private void showProtectedFolderStub() {
        clearFooter();
        setupToolbar();
        errorContainer.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);
        protectedFolderView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        ((TextView) protectedFolderView.findViewById(R.id.message_in_protected_folder)).setText(getProtectedFolderMessage());
        bottomActionsLayout.setVisibility(View.GONE);
        unreadView.setEnabled(false);
        flagView.setEnabled(false);
        readMailController.onMessageInProtectedFolder(headerInfo.getMailMessageId());
        attachmentsView.setVisibility(View.GONE);
        // Loads an empty document, so that no earlier body stays visible under the notice.
        setBodyText(null);
    }

    /**
     * Looks the folder up through the data manager. A missing folder or a folder without a name
     * gives the generic text; otherwise the name is put into the template.
     */
    protected String getProtectedFolderMessage() {
        long folderId = getCurrentHeaderInfo().getFolderId();
        CommonDataManager manager = dataManager;
        String folderName = null;
        MailBoxFolder folder = manager.getFolder(new AccessCallBackHolder((AccessListener) getActivity(), null),
                folderId);
        if (folder != null) {
            folderName = folder.getName(getActivity());
        }
        return folderName == null ? getString(R.string.message_in_protected_folder)
                : getString(R.string.message_in_protected_folder_template, folderName);
    }

    /**
     * The fragment is built by FragmentFactory, which puts the header into the arguments and marks
     * it as not primary.
     */
    public static MailViewFragment newInstance(HeaderInfo info) {
        return FragmentFactory.createFragment(info);
    }

    /**
     * The second argument is stored as "extra_is_primary_fragment", which readArguments turns into
     * isHeightApplied.
     */
    public static MailViewFragment newInstance(HeaderInfo info, boolean calledFromAccountList) {
        return FragmentFactory.createFragment(info, calledFromAccountList);
    }

    /**
     * The activity must implement ReadMailController and MainActivityHost, because both casts here
     * assume it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readMailController = CastUtils.cast(activity, ReadMailController.class);
        mailWebViewClient = new MailWebViewClient(this);
        // Registers the scroll state checker with the host's scroll host. onDetach removes the
        // same instance.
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

    /**
     * Undoes what onAttach set up. The pending redraw is dropped so that it cannot reach the
     * WebView after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mainHandler.removeCallbacks(invalidateRunnable);
        getContainerHost(getActivity()).removeListener(getAdListener());
        mailWebViewClient.clearFragmentReference();
        LOG.d("onDetach");
    }

    /**
     * isRestored records whether a saved state exists. The image presenter and the plates restore
     * from the bundle before the arguments are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestored = savedInstanceState != null;
        imagePresenter = createImagePresenter(new ImageLoaderModeManagerImpl(
                PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
        if (savedInstanceState != null) {
            selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            MailViewImagePresenterImpl.State savedImageState =
                    (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            if (savedImageState != null) {
                imagePresenter.restoreState(savedImageState);
            }
            receiptPlate.restoreState(savedInstanceState);
            abandonedCartPlate.restoreState(savedInstanceState);
            finesPlate.restoreState(savedInstanceState);
            mobilePaymentPlate.restoreState(savedInstanceState);
        }
        // application must be assigned before the plate manager and plateHelper are built, because
        // getAppContext returns this field.
        application = (MailApplication) getActivity().getApplicationContext();
        dataManager = CommonDataManager.from(getActivity());
        platesManager = new PlatesManager(getAppContext());
        plateHelper = new MuteNotificationPlate(getAppContext());
        // headerInfo comes from the arguments here. setHasOptionsMenu then lets the fragment add
        // its toolbar menu.
        readArguments();
        setHasOptionsMenu(true);
    }

    /**
     * The header is loaded through the event factory. The result arrives in onHeaderInfoLoaded.
     */
    public void requestHeaderInfo() {
        executeEvent(Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, headerInfo));
    }

    /**
     * The first call marks the height as applied and starts rendering the body through
     * injectScripts. Every call after that only refreshes the scroll analytics with the
     * container's content height.
     */
    public void onContentLoaded() {
        if (!isHeightApplied) {
            isHeightApplied = true;
            injectScripts();
        }
        if (messageContainer != null) {
            updateScrollAnalytics(messageContainer.getContentHeight());
        }
    }

    private MailViewImagePresenter createImagePresenter(ImageLoaderModeManager modeManager, ImagePresenterView view) {
        return new MailViewImagePresenterImpl(modeManager, view);
    }

    /**
     * A new provider is built for each call.
     */
    @Override
    @NonNull
    public MenuActionsProvider getMenuActionsProvider() {
        return new MenuActionsProvider.Default<>(getContext());
    }

    /**
     * Acts only while the fragment is visible, so that off-screen pages don't replace the menu.
     * The menu is cleared first so that items from another page don't pile up. The visibility
     * listener is attached once and removed in onDestroyOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(isVisible()) {
            menu.clear();
            inflater.inflate(R.menu.mailview_actions, menu);
            inflater.inflate(R.menu.mailview_additional_actions, menu);
            super.onCreateOptionsMenu(menu, inflater);
            ActionBar actionBar = getActionBarOrNull();
            if (actionBar != null && menuVisibilityListener == null) {
                menuVisibilityListener = new MenuVisibilityListener();
                actionBar.addOnMenuVisibilityListener(menuVisibilityListener);
            }
        }
    }

    /**
     * Null while the fragment is detached. The host is assumed to be an AppCompatActivity.
     */
    @Nullable
    private ActionBar getActionBarOrNull() {
        FragmentActivity activity = getActivity();
        return activity != null ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    private MenuVisibilityListener menuVisibilityListener;

    /**
     * Reports the overflow menu as viewed each time it opens. Closing it reports nothing.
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
            Context application = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            if (!(application instanceof AnalyticsContext)) {
                AnalyticsTracker.from(application).trackEvent("Message_OptionMenu_View", params);
            }
        }
    }

    /**
     * Removes the listener added in onCreateOptionsMenu and clears the field, so that the next
     * menu creation can add it again.
     */
    @Override
    public void onDestroyOptionsMenu() {
        if (menuVisibilityListener != null) {
            ActionBar actionBar = getActionBarOrNull();
            if (actionBar != null) {
                actionBar.removeOnMenuVisibilityListener(menuVisibilityListener);
            }
            menuVisibilityListener = null;
        }
        super.onDestroyOptionsMenu();
    }

    private MessageLoader messageLoader;

    private CheckableImageView checkableImage;
    private CheckableImageView flagButton;

    private Collection<AttachMoney> attachMoneyList = new ArrayList<AttachMoney>();

    /**
     * The retry listener for a single-attachment cloud save. A null attachment does nothing.
     */
    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    /**
     * On the read-state header button. It toggles the read state only while the fragment is
     * attached.
     */
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                toggleRead();
            }
        }
    }

    /**
     * Only the visible page adjusts the menu. It resumes the body load and then removes the items
     * that don't apply to this mail's folder, account, content or configuration.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isVisible()) {
            readMailController.resumeBodyLoad();

            LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());

            long folderId = headerInfo.getFolderId();
            boolean isInBox = MailBoxFolder.isOutbox(headerInfo.getFolderId());
            // Neither spam action is offered in folders 500000 and 500001 or in the outbox;
            // folder 950 only offers "not spam"
            if (folderId != 500000L && folderId != 500001L && !isInBox) {
                if (folderId == 950L) {
                    menu.removeItem(R.id.toolbar_mailview_action_spam);
                } else {
                    menu.removeItem(R.id.toolbar_mailview_action_unspam);
                }
            } else {
                menu.removeItem(R.id.toolbar_mailview_action_spam);
                menu.removeItem(R.id.toolbar_mailview_action_unspam);
            }

            // Archive is removed when the account type is not allowed or the mail is in the
            // outbox. Otherwise whichever of delete and archive is secondary goes to the overflow:
            // delete when archive replaces delete, archive when it does not.
            if (!dataManager.isAccountTypeAllowed() || isInBox) {
                menu.removeItem(R.id.toolbar_mailview_action_archive);
            } else {
                int id;
                if (dataManager.isArchiveInsteadOfDelete()) {
                    id = R.id.toolbar_mailview_action_delete;
                } else {
                    id = R.id.toolbar_mailview_action_archive;
                }
                menu.findItem(id).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (!canUnsubscribe()) {
                menu.removeItem(R.id.toolbar_mailview_action_unsubscribe);
            }
            if (!isCategoryDotsEnabled()) {
                menu.removeItem(R.id.toolbar_mailview_action_change_cat);
            }
            // With fewer than two attachments, or before content loads, the bulk save and share
            // items are removed. For one attachment, for example, both are removed.
            if (hasFewAttachments()) {
                menu.removeItem(R.id.toolbar_mailview_action_save_all_attachments);
                menu.removeItem(R.id.toolbar_mailview_action_share_all_attachments);
            }

            if (!dataManager.isFeatureSupported(ContactsCommand.REDIRECT) || isInBox) {
                menu.removeItem(R.id.toolbar_mailview_action_redirect);
            }

            if (!dataManager.isFeatureSupported(ContactsCommand.SAVE_TO_CLOUD)) {
                menu.removeItem(R.id.toolbar_mailview_action_save_to_cloud);
            }

            // Before content loads, the item keeps its default title. With 0 attachments it is
            // removed, and with 3 it gets the plural title for 3.
            MenuItem saveToCloudItem = menu.findItem(R.id.toolbar_mailview_action_save_to_cloud);
            if (saveToCloudItem != null) {
                if (messageContent != null && messageContent.getAttachCount() == 0) {
                    menu.removeItem(R.id.toolbar_mailview_action_save_to_cloud);
                } else if (messageContent != null) {
                    saveToCloudItem.setTitle(getResources().getQuantityString(R.plurals.save_attachments_to_cloud, messageContent.getAttachCount()));
                }
            }

            if (isInBox) {
                menu.removeItem(R.id.toolbar_mailview_action_move);
            }

            // When mute is available, only one of mute and unmute stays, chosen by the sender's
            // trusted flag. When it is not available, both are removed.
            if (ConfigurationLocator.from(getAppContext()).getConfiguration().isMuteAvailable()) {
                if (isPendingUpdate) {
                    menu.removeItem(R.id.toolbar_mailview_action_mute);
                } else {
                    menu.removeItem(R.id.toolbar_mailview_action_unmute);
                }
            } else {
                menu.removeItem(R.id.toolbar_mailview_action_mute);
                menu.removeItem(R.id.toolbar_mailview_action_unmute);
            }

            // MenuPreparer adjusts the menu further, and setMenuItemsEnabled then disables the
            // content-dependent items until content exists.
            MenuPreparer helper = new MenuPreparer(getAppContext());
            helper.prepare(menu);
            setMenuItemsEnabled(menu);
        }
    }

    /**
     * True only if the category feature applies to this folder and the configured view types for
     * the mail's category kind include DOTS. NO_CATEGORY reads the uncategorized types, and any
     * other type reads the categorized ones.
     */
    private boolean isCategoryDotsEnabled() {
        Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
        if (isCategoryFeatureAvailable()) {
            CategoryViewModel categoryViewModel = getCategoryViewModel();
            switch (categoryViewModel.getType()) {
                case NO_CATEGORY:
                    return categoryChangeBehavior.getUncategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.DOTS);
                default:
                    return categoryChangeBehavior.getCategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.DOTS);
            }
        }
        return false;
    }

    /**
     * The folder id from the current header decides whether the category feature applies.
     */
    private boolean isCategoryFeatureAvailable() {
        return dataManager.isFeatureSupported(ContactsCommand.CATEGORY_FEATURE,
                new ContactsCommand.FolderArgs(getContext(), getCurrentHeaderInfo().getFolderId()));
    }

    /**
     * Like isCategoryDotsEnabled but for PLATE. A category type other than METATHREAD, TRANSACTION
     * or NO_CATEGORY falls out of the switch and gives false.
     */
    @Override
    public boolean isPlateAvailable() {
        Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
        if (isCategoryFeatureAvailable()) {
            CategoryViewModel categoryViewModel = getCategoryViewModel();
            switch (categoryViewModel.getType()) {
                case METATHREAD:
                case TRANSACTION:
                    return categoryChangeBehavior.getCategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
                case NO_CATEGORY:
                    return categoryChangeBehavior.getUncategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
            }
        }
        return false;
    }

    /**
     * The plates are null only before onAttach, so these visibility checks guard against that.
     */
    @Override
    public boolean isReceiptPlateVisible() {
        return receiptPlate != null && receiptPlate.isVisible();
    }

    @Override
    public void showReceiptPlate() {
        receiptPlate.show();
    }

    @Override
    public boolean isAbandonedCartPlateVisible() {
        return abandonedCartPlate != null && abandonedCartPlate.isVisible();
    }

    @Override
    public void showAbandonedCartPlate() {
        abandonedCartPlate.show();
    }

    @Override
    public boolean isFinesPlateVisible() {
        return finesPlate != null && finesPlate.isVisible();
    }

    @Override
    public void showFinesPlate() {
        finesPlate.show();
    }

    @Override
    public boolean isMobilePaymentPlateVisible() {
        return mobilePaymentPlate != null && mobilePaymentPlate.isVisible();
    }

    @Override
    public void showMobilePaymentPlate() {
        mobilePaymentPlate.show();
    }

    /**
     * Each of these getters returns an empty value while headerInfo is null: "", false or a
     * zero-length array.
     */
    @NonNull
    public String getMessageId() {
        return headerInfo == null ? "" : headerInfo.getMailMessageId();
    }

    public String getThreadId() {
        return headerInfo == null ? "" : headerInfo.getThreadId();
    }

    public boolean isNewsletter() {
        return headerInfo != null && headerInfo.isNewsletter();
    }

    public long[] getFolderIds() {
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    @Keep
    @NonNull
    public String getAccount() {
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    public boolean isDataLoaded() {
        return messageContent != null;
    }

    /**
     * The activity must implement MainActivityHost. It provides the scroll host for the toolbar.
     */
    private ScrollHost getContainerHost(Activity activity) {
        return ActivityUtils.cast(activity, MainActivityHost.class).getScrollHost();
    }

    /**
     * Disables every content-dependent item until messageContent is set. The redirect item is
     * covered by two of the calls below.
     */
    private void setMenuItemsEnabled(Menu menu) {
        boolean isEnabled = getMessageContent() != null;
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_move, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_spam, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unspam, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_archive, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_delete, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_print, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_change_cat, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_to_cloud, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_as_pdf, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unsubscribe, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_all_attachments, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_share_all_attachments, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_mute, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unmute, isEnabled);
    }

    /**
     * Items that onPrepareOptionsMenu removed are not found and are skipped.
     */
    private void setMenuItemEnabled(Menu menu, int id, boolean isEnabled) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(isEnabled);
        }
    }

    /**
     * True before content loads, too. For example, a count of 1 gives true and 2 gives false.
     */
    private boolean hasFewAttachments() {
        return messageContent == null
                || messageContent.getAttachCount() < 2;
    }

    /**
     * Sends each toolbar item to its action and returns true for the items handled here. Unknown
     * ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_mailview_action_spam:
                markSpam();
                return true;

            case R.id.toolbar_mailview_action_unspam:
                markNotSpam();
                return true;

            case R.id.toolbar_mailview_action_archive:
                archive();
                return true;

            case R.id.toolbar_mailview_action_print:
                printMessage();
                return true;

            case R.id.toolbar_mailview_action_unsubscribe:
                unsubscribe();
                return true;

            case R.id.toolbar_mailview_action_redirect:
                redirect();
                return true;

            case R.id.toolbar_mailview_action_mute:
                muteFromDots(accountEmail, true);
                return true;

            case R.id.toolbar_mailview_action_unmute:
                muteFromDots(accountEmail, false);
                return true;

            case R.id.toolbar_mailview_action_move:
                moveToFolder();
                return true;

            case R.id.toolbar_mailview_action_delete:
                LOG.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
                deleteMessage();
                return true;

            case R.id.toolbar_mailview_action_change_cat:
                showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.DOTS);
                return true;

            case R.id.toolbar_mailview_action_save_to_cloud:
                saveAttachesToCloud();
                return true;

            case R.id.toolbar_mailview_action_save_all_attachments:
                saveAllAttaches();
                return true;

            case R.id.toolbar_mailview_action_share_all_attachments:
                shareAllAttaches();
                return true;

            // Up navigation reports a cancelled result and then behaves like Back.
            case android.R.id.home:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
                return true;

            // From API 28, save as PDF goes through printMessage. Below it, SaveAsPdfEvent checks
            // the storage permission first and then runs saveMessageToFile.
            case R.id.toolbar_mailview_action_save_as_pdf:
                if (Build.VERSION.SDK_INT >= 28) {
                    printMessage();
                } else {
                    executeEvent(new SaveAsPdfEvent(this));
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the category dialog, whose result comes back with RequestCode.CHANGE_CATEGORY. The
     * analytics event is skipped if either the thread mode provider or the category type reports
     * an error.
     */
    @Analytics
    private void showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType viewType) {
        ChangeCategoryDialog changeCategoryDialog = ChangeCategoryDialog.newInstance(getCurrentHeaderInfo(), getAppContext(), viewType);
        changeCategoryDialog.setTarget(this, RequestCode.CHANGE_CATEGORY);
        changeCategoryDialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");

        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "click");
        ThreadModeProvider threadModeProvider = new ThreadModeProvider(getContext());
        params.put("metathreads", String.valueOf(threadModeProvider.format("")));
        boolean isError = threadModeProvider.isUnauthorized();
        CategoryTypeAnalytics categoryTypeAnalytics = new CategoryTypeAnalytics(getCategoryViewModel());
        params.put("type", String.valueOf(categoryTypeAnalytics.evaluate("")));
        isError |= categoryTypeAnalytics.isError();
        params.put("view_type", String.valueOf(viewType));

        if (!(analyticsContext instanceof AnalyticsContext) && !isError) {
            AnalyticsTracker.from(analyticsContext).trackEvent("AddCategoryAlert_Action", params);
        }
    }

    /**
     * Looks for the view tagged "CHANGE_CATEGORY_DLG" in the notice container, which is the
     * category plate added by getOrCreateChangeCategoryView, and reports whether it is visible.
     */
    private boolean isChangeCategoryDialogShown() {
        View dialog = attachmentsContainer.findViewWithTag("CHANGE_CATEGORY_DLG");
        return dialog != null && dialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or removes the category plate for the mail's category kind, using the configured PLATE
     * view type. Removing the plate clears the whole notice container. Any other category type
     * throws. The view analytics is sent only when the plate shows for a category that differs
     * from the one stored last time, so repeated updates send it once.
     */
    @Override
    public void updateCategoryPlate() {
        Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
        if (isCategoryFeatureAvailable()) {
            CategoryViewModel categoryViewModel = getCategoryViewModel();
            boolean show;
            switch (categoryViewModel.getType()) {
                case METATHREAD:
                case TRANSACTION:
                    show = categoryChangeBehavior.getCategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
                    if (show) {
                        // A categorized mail shows its category name in regular black text with a
                        // down-arrow switch icon.
                        bindCategoryView(getOrCreateChangeCategoryView(), categoryViewModel.getIcon(), categoryViewModel.getIconTintColor(),
                                categoryViewModel.getName(), false, false, Color.BLACK, R.drawable.ic_arrow_down,
                                getResources().getColor(R.color.select_category_plate_icon));
                    } else {
                        attachmentsContainer.removeAllViews();
                    }
                    break;
                case NO_CATEGORY:
                    show = categoryChangeBehavior.getUncategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
                    if (show) {
                        // An uncategorized mail shows the "add category" text in bold capitals
                        // with no switch icon; passing -1 hides the switch.
                        bindCategoryView(getOrCreateChangeCategoryView(), R.drawable.ic_all_apps,
                                getResources().getColor(R.color.select_category_plate_icon),
                                R.string.add_mail_category, true, true, getResources().getColor(R.color.contrast_primary),
                                -1, -1);
                    } else {
                        attachmentsContainer.removeAllViews();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("wrong cat");
            }
            if (show && !categoryViewModel.equals(this.categoryViewModel)) {
                sendCategoryAlertView();
            }
            this.categoryViewModel = categoryViewModel;
        }
    }

    /**
     * Resolved again on each call from the current header, so it follows category changes.
     */
    public CategoryViewModel getCategoryViewModel() {
        return CategoryResolver.resolve(getCurrentHeaderInfo(), getAppContext());
    }

    @Analytics
    private void sendCategoryAlertView() {
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        ThreadModeProvider threadModeProvider = new ThreadModeProvider(getContext());
        params.put("metathreads", String.valueOf(threadModeProvider.format("")));
        boolean isError = threadModeProvider.isUnauthorized();
        CategoryTypeAnalytics categoryTypeAnalytics = new CategoryTypeAnalytics(getCategoryViewModel());
        params.put("type", String.valueOf(categoryTypeAnalytics.evaluate("")));
        isError |= categoryTypeAnalytics.isError();

        if (!(analyticsContext instanceof AnalyticsContext) && !isError) {
            AnalyticsTracker.from(analyticsContext).trackEvent("AddCategoryAlert_View", params);
        }
    }

    /**
     * Reuses the tagged plate if one exists. Otherwise it inflates one and inserts it at index 0,
     * so that it is the first notice.
     */
    private View getOrCreateChangeCategoryView() {
        View changeCategoryView = attachmentsContainer.findViewWithTag("CHANGE_CATEGORY_DLG");
        if (changeCategoryView == null) {
            changeCategoryView = LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachmentsContainer, false);
            changeCategoryView.setTag("CHANGE_CATEGORY_DLG");
            attachmentsContainer.addView(changeCategoryView, 0);
        }
        return changeCategoryView;
    }

    private View contentView;
    private View accessDeniedBlock;

    private View loadingView;

    private View fromDividerView;

    private ToggleButton toggleButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private LinearLayout buttonsPanel;

    private ViewGroup readAdBlock;

    private TextView attachCountLabel;
    private LinearLayout attachmentsContainer;
    private View headerActionView;

    private NewMailHelper newMailController = new NewMailHelper(this);

    @Override
    protected void onInitError() {
        super.onInitError();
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
            webView.requestLayout();
        }
    }

    MailViewEventListener getAdListener() {
        if (scrollStateChecker == null) {
            scrollStateChecker = new ScrollStateChecker();
        }
        return scrollStateChecker;
    }

    /**
     * Registered at MESSAGE_SHOWED. The position passed on is the current scroll plus the delta,
     * so a scroll of 300 with a delta of 20 reports 320 against the container's maximum.
     */
    private class ContainerScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            if (analyticsListener != null) {
                int positionOnScreen = (messageContainer.getScrollContainerY() + dy);
                int maxScrollSize = container.getMaxScrollContainerY();
                sendScrollEvents(positionOnScreen, maxScrollSize);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Used for an image from the body that is being saved with a picked folder. The folder becomes
     * the target "<folder>/attach.png"; for example, "/sdcard/Download" gives
     * "/sdcard/Download/attach.png".
     */
    private class LoadBodyImageCallback implements AttachSaveCallback {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String bodyImageUrl) {
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, bodyImageUrl + "/attach.png"));
        }
    }

    /**
     * Used for an attachment saved to a picked folder. The folder path becomes the save path of
     * SaveAttachEvent, together with the mail id and sender.
     */
    private class SaveAttachCallback implements AttachSaveCallback {

        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String bodyImageUrl) {
            executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, bodyImageUrl));
        }
    }

    /**
     * Holds one pending save at a time, and the last setter wins. dispatchImageUrl does nothing
     * when neither setter has run.
     */
    private class AttachLoader {
        private AttachSaveCallback loader;

        void setBodyImageUrl(String bodyImageUrl) {
            loader = new LoadBodyImageCallback(bodyImageUrl);
        }

        void setAttachSource(AttachInformation attach) {
            loader = new SaveAttachCallback(attach);
        }

        void dispatchImageUrl(String path) {
            if (loader != null) {
                loader.onImageUrl(path);
            }
        }
    }

    /**
     * A tap on the category plate or its switch icon opens the category dialog with the PLATE view
     * type.
     */
    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Fills the category plate. Drawables are mutated before tinting so that the tint stays on
     * this copy. A switchIconResId of -1 hides the switch, and the whole plate stays clickable
     * either way.
     */
    private void bindCategoryView(@NonNull View view, @DrawableRes int categoryIconResId, @ColorInt int categoryIconTintResId, @StringRes int categoryNameResId,
                                  boolean isNameBold, boolean isNameAllCaps, @ColorInt int categoryNameColor, @DrawableRes int switchIconResId, @ColorInt int switchIcontintResId) {
        ImageView categoryIcon = view.findViewById(R.id.category_icon);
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

    /**
     * Shares every non-money attachment of the loaded mail. Nothing happens before content loads.
     */
    private void shareAllAttaches() {
        if (messageContent != null) {
            executeEvent(new ShareAllAttachesEvent(this, collectAttachInformation(), getCurrentHeaderInfo().getMailMessageId(), accountEmail));
        }
    }

    /**
     * Saves every non-money attachment into the save directory's absolute path. Nothing happens
     * before content loads.
     */
    private void saveAllAttaches() {
        if (messageContent != null) {
            String sdCardPath = DirectoryRepository.from(getContext()).getSaveDirectory().getAbsolutePath();
            executeEvent(new SaveAllAttachesEvent(this, collectAttachInformation(),
                    getCurrentHeaderInfo().getMailMessageId(), accountEmail, sdCardPath));
        }
    }

    /**
     * Joins the four attachment collections in order; money attachments are left out.
     * populateAttachments must have run, because it fills these fields.
     */
    private Collection<AttachInformation> collectAttachInformation() {
        Collection<AttachInformation> infoCollection = new ArrayList<>();

        infoCollection.addAll(attaches);
        infoCollection.addAll(attachLinks);
        infoCollection.addAll(attachClouds);
        infoCollection.addAll(attachCloudStocks);

        return infoCollection;
    }

    /**
     * Shows an error when the mail has no ATTACHMENT-disposition parts; the message is pluralized
     * by the total attachment count. Otherwise it starts one progress fragment, unless one is
     * already running under the same tag, and resets the retry to "all attachments". The analytics
     * event is logged in both cases.
     */
    @Analytics
    private void saveAttachesToCloud() {
        if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
            String message = this.getResources()
                    .getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
            ErrorReporter.from(getActivity()).builder().setMessage(message).error().show();
        } else {
            SaveToCloudBaseProgress fragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
            if (fragment == null) {
                attachClickState.resetClickListener();
                fragment = SaveAttachesToCloudProgress.newInstance(getResources(), messageContent);
                fragment.setResultTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
                getFragmentManager().beginTransaction().add(fragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
            }
        }
        ContextWrapper analyticsContext;
        if (MailViewFragment.this.isAdded()) {
            analyticsContext = MailViewFragment.this.getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "SaveToCloud");
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext)
                    .logEvent("Message_Attach_Action", params);
        }
    }

    /**
     * Starts a cloud save of one attachment unless a save is already running. The retry is
     * narrowed to this attachment first, and the result returns as SAVE_TO_CLOUD.
     */
    private void saveAttachToCloud(Attach attach) {
        SaveToCloudBaseProgress fragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
        if (fragment == null) {
            attachClickState.setAttachClickListener(attach);
            fragment = SaveAttachesToCloudProgress.newInstance(getResources(), attach);
            fragment.setResultTarget(this, RequestCode.SAVE_TO_CLOUD);
            getFragmentManager().beginTransaction().add(fragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
    }

    /**
     * Inflates the container and the header and wires the header views, the WebView and its
     * JavaScript bridges, the attachment strip and the footer. The WebView stays invisible until
     * showContent. The state moves to INITIALIZATION_FINISHED only from INITIALIZATION_STARTED, so
     * a view recreated later keeps the state it had.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d(System.currentTimeMillis() + " onCreateView start");
        View view = inflater.inflate(getContainerLayoutRes(), container, false);
        // Tags the root view with the message id's hash code as a long, to identify this page's
        // view.
        view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());
        actionsContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
        attachmentsContainer = actionsContainer.findViewById(R.id.notice_container);
        fromDividerView = inflater.inflate(R.layout.mailview_toggle_view, null);


        messageContainer = view.findViewById(R.id.mailbox_mailmessage_content_view);
        messageContainer.setScrollListener(scrollRegistry);
        messageContainer.setNeedDrawBody(true);
        footerView = actionsContainer.findViewById(R.id.show_images_layout);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(showImagesClickListener);

        webView = messageContainer.getWebView();
        // The two bridges are added before any page loads, because a JavaScript interface is only
        // visible to pages loaded after it is added.
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
        webView.addActionModeListener(this);
        // The host activity also receives action mode events if it implements the listener.
        MailWebView.ActionModeListener activity = getActivity() instanceof MailWebView.ActionModeListener ? (MailWebView.ActionModeListener) getActivity() : null;
        if (activity != null) {
            webView.addActionModeListener(activity);
        }

        webView.setVisibility(View.INVISIBLE);
        setupWebView();
        messageContainer.setHeader(actionsContainer);
        // Takes the header's top padding from the controller for the state without an action mode.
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

        this.dateView = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_date);
        this.titleView = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_theme);
        flagButton = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
        flagButton.setImageDrawable(getFlagIcon(getContext()));
        flagButton.setOnClickListener(new FlagClickListener());

        checkableImage = actionsContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
        checkableImage.setImageDrawable(getReadStateIcon(getContext()));
        checkableImage.setOnClickListener(new ActionClickListener());
        toggleButton = fromDividerView.findViewById(R.id.toggle_btn);
        toggleButton.setEnabled(false);
        updateToggleWidth();
        // The merged parts of this class name these views twice; each pair is one view.
        subjectView = titleView;
        flagView = flagButton;
        unreadView = checkableImage;
        showDetailsToggle = toggleButton;
        errorView = loadingView;
        errorContainer = contentView;
        errorMessageView = attachmentsView;
        retryButton = headerActionView;
        protectedFolderView = accessDeniedBlock;

        buttonsPanel = actionsContainer.findViewById(R.id.from_to_layout);
        bottomActionsLayout = buttonsPanel;
        // The from/to layout is inflated into the panel before the header binding that looks up
        // rows inside it.
        inflater.inflate(getHeaderLayoutRes(), buttonsPanel, true);
        contentLayout = buttonsPanel.findViewById(R.id.from_addr_block_container);
        readAdBlock = actionsContainer.findViewById(R.id.read_msg_ad_block);
        bindHeader(headerInfo, false);

        recyclerView = actionsContainer.findViewById(R.id.attachments_gallery);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Reconnects to the print loader when one already exists, for example after the view was
        // recreated.
        if (isLoaderActive()) {
            initMailLoader();
        }

        LOG.d(System.currentTimeMillis() + " onCreateView finish");

        if (state == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }

        // The footer container and the analytics scroll listener are set up after the header has
        // been bound.
        footerSections = new ExpandableFooterContainer<>(getActivity(), this);
        scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new ContainerScrollListener());

        initAdView();
        return view;
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so the order matters: checked
     * and enabled, checked, enabled, then the wildcard. A checked but disabled button, for
     * example, gets the second, disabled-tinted icon. Each drawable is mutated so that the tints
     * stay apart.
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
     * Same layout as getReadStateIcon, with the flag icons and flag colours.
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

    /**
     * Sets the minimum width to the wider of the upper-cased show and hide labels plus the
     * padding, so the toggle keeps its width when it switches. Padding of 16 + 16 with labels of
     * 60 and 70 px gives 102.
     */
    private void updateToggleWidth() {
        Paint paint = toggleButton.getPaint();
        int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight()
                + Math.max(paint.measureText(getString(R.string.mailbox_hide).toUpperCase()),
                paint.measureText(getString(R.string.mailbox_show).toUpperCase())));
        fromDividerView.setMinimumWidth(width);
    }

    /**
     * Sets up the message WebView: no cache, pinch zoom without on-screen controls, wide viewport
     * with overview, and JavaScript enabled, which the bridges added in createView need.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void configureWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLongClickable(true);
        webView.setInitialScale(1);

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * The state's hook runs before the superclass call. For INITIALIZATION_FINISHED it loads the
     * header and requests the message.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        state.onViewCreated(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The mail view came on screen with its mail: a new mail is read now.
     */
    public void onMailViewShown() {
        markAsReadIfNew();
    }

    /**
     * The screen's bar changed for an action mode, so the room above the header did too.
     */
    public void onActionModeChanged() {
        updateHeaderPadding(false);
    }

    /**
     * Ends the text selection mode of the WebView, if the view exists.
     */
    public void finishActionMode() {
        if (webView != null) {
            webView.finishActionMode();
        }
    }


    /**
     * Clears the notification only while the controller is showing this message.
     */
    protected void clearNotificationIfRead() {
        String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        if (mailMessageId != null && readMailController != null && readMailController.isShowingMessage(mailMessageId)) {
            clearNotification();
        }
    }

    /**
     * Clears this message's notification for its account. Nothing happens without a header.
     */
    public void clearNotification() {
        String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        if (mailMessageId != null) {
            ClearNotificationParams clearNotificationParams = new ClearNotificationParams.Builder(headerInfo.getAccountName())
                    .setMessageIds(headerInfo.getMailMessageId()).build();
            NotificationHandler.from(getActivity()).clearNotification(clearNotificationParams);
        }
    }

    /**
     * Null arguments are logged and leave headerInfo as it was. A header argument replaces it. The
     * primary flag is read only while the height is not yet applied.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            LOG.e("Mail view fragment invoked with null arguments");
            return;
        }
        HeaderInfo headerInfoArg = (HeaderInfo) args.getParcelable("extra_mail_header_info");
        LOG.d("Header argument is '" + headerInfoArg);
        if (headerInfoArg != null) {
            headerInfo = headerInfoArg;
        }
        if (!isHeightApplied) {
            isHeightApplied = getArguments().getBoolean("extra_is_primary_fragment");
        }
    }


    /**
     * The analytics type key is "banner", and the banner counts as hidden when it isn't visible.
     * Callers skip the view event when it is hidden.
     */
    static class BannerAnalyticsProvider implements ParamEvaluator<String> {

        private final boolean adsDisabled;

        BannerAnalyticsProvider(Boolean bannerVisible) {
            this.adsDisabled = !bannerVisible;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String bannerKey(String s) {
            return "banner";
        }

    }

    /**
     * Cancels the timer's pending work. resumeBodyLoad runs the pending event later, if one
     * remains.
     */
    public void cancelBodyLoad() {
        analyticsTimer.cancel();
    }

    public void resumeBodyLoad() {
        if (analyticsTimer.hasPendingEvent()) {
            executeEvent(analyticsTimer.takeEvent());
        }
    }

    /**
     * Registered at TOOLBAR in setupToolbar. It passes the scroll value to a ScrollController,
     * which moves the toolbar through the scroll host.
     */
    public static class ScrollTrackingListener implements ScrollRegistry.OnScrollListener {
        private final ScrollController scrollAnalyticsHelper;

        public ScrollTrackingListener(Context context, ToolbarController.ScrollHost scrollHost) {
            scrollAnalyticsHelper = new ScrollController(context, scrollHost);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int scrollX, int scrollY) {
            scrollAnalyticsHelper.onScrollChanged(scrollY);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }
    private View errorView;
    private View actionHeader;
    private ToolbarController toolbarAnimator;

    private int attachCount;

    private boolean bodyLoaded = false;

    private FragmentUtils fragmentUtils;

    /**
     * The first step of the AMP path: it clears the WebView cookies, and its completion callback
     * starts PrepareAMPContentEvent with the AMP body.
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
                    fragment.executeEvent(new PrepareAMPContentEvent(fragment, mAmpBody));
                }
            };
        }
    }

    /**
     * The plain HTML path: the data manager appends its script to the formatted body, and the
     * result goes to setMessageContent.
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
                    fragment.setMessageContent(value);
                }
            };
        }
    }

	/**
	 * Reports one reading time as both a leave action and a read action.
	 */
	private void trackReadTime(long messageReadingTime) {
        trackLeaveAction(messageReadingTime);
        trackReadAction(messageReadingTime, getContext());
    }

    /**
     * Sends the leave action twice: a simple event with the action only, and an extended one that
     * adds the message id, the account and the viewing time.
     */
    @Analytics
    private void trackLeaveAction(long messageReadingTime) {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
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

	/**
	 * The length parameter is the calculator's value for the reading time. The event is skipped
	 * when the calculator marks it as suppressed or the context is the placeholder.
	 */
	@Analytics
    private void trackReadAction(long messageReadingTime, Context context) {
		final Map<String, String> params = new LinkedHashMap<>();

        ReadTimeCalculator calculator = new ReadTimeCalculator();
		params.put("length", String.valueOf(calculator.calculate(messageReadingTime)));

        boolean suppressAdsView = calculator.isAdSuppressed();

        if (!(context instanceof AnalyticsContext) && !suppressAdsView) {
            TrackerContext tracker = AnalyticsTracker.get(context);
            tracker.track("Message_View_Read_Action", params);
        }
	}

    /**
     * The state's pause hook pauses the WebView (INITIALIZATION_ERROR only logs). The exit then
     * fades out and the ads are paused.
     */
    @SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
        state.onPause(this);
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (adContainerHolder != null) {
            pauseAds();
            adContainerHolder.getAdView().pause();
        }
	}

    private void pauseAds() {
        // The message's ad provider in this build is the DFP view.
        adContainerHolder.getAdView().pause();
	}

	/**
	 * The state's resume hook runs first: folder password check, toolbar wiring and WebView
	 * resume. A state deferred while the fragment was not resumed is applied next, and then the
	 * presenter state is cleared and the ads resume.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
        state.onResume(this);
        super.onResume();

        if (pendingState != null) {
            applyState(pendingState);
            pendingState = null;
        }
		imagePresenter.clearState();

        if (adContainerHolder != null) {
            adContainerHolder.getAdView().resume();
        }
        bannerLoader.update();
	}


    /**
     * Checks the folder password on each resume. A failed check defers ACCESS_DENIED through
     * applyPendingState.
     */
    protected void requestFolderPasswordCheck() {
		executeEvent(new FolderPasswordCheck(this, headerInfo.getFolderId()));
    }


    /**
     * Registers the toolbar scroll listener and makes a tap on the message show the toolbar. Both
     * need the activity and the message container, so the method does nothing before createView.
     */
    public void setupToolbar() {
        if (getActivity() != null && messageContainer != null) {
            toolbarAnimator = ((MainActivityHost) getActivity()).getToolbarController();
            final ToolbarController.ScrollHost scrollHost = getContainerHost(getActivity());
            scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new ScrollTrackingListener(getActivity(), scrollHost));
            messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
                @Override
                public void onClicked() {
                    toolbarAnimator.updateVisibility(true, true);
                }
            });
            messageContainer.setToolbarAnimator(toolbarAnimator);
        }
	}

    /**
     * Dismisses the loading dialog, if any, and forgets it.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Releases the presenter and the banner binder. A reading timer still running is reported as a
     * read action with its elapsed time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
		LOG.d("onDestroy");
        imagePresenter.destroy();
        if (adapter != null) {
            adapter.release();
        }
        if (analyticsTimer.isRunning()) {
            trackReadAction(analyticsTimer.getElapsed(), getContext());
        }
    }

	/**
	 * Removes the money observer and tears the WebView down, removing it from its parent before
	 * destroy. The field is nulled so that isWebViewUnavailable turns away late callbacks.
	 */
	@Override
	public void onDestroyView() {
        LOG.d("onDestroyView");
		dismissDialog();
        dataManager.removeObserver(moneyAttachObserver);
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        fragmentUtils = null;
        if (adContainerHolder != null) {
            adContainerHolder.getAdView().destroy();
        }
        super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


    /**
     * Both overrides come from the render bridge and pass the height on to the handlers below.
     */
    @Override
    public void onMessageHeightComputed(int height) {
        onContentHeightChanged(height);
    }

    @Override
    public void onMessageLoaded(int height) {
        onHtmlRendered(height);
    }

    /**
     * Runs once content is loaded and the header views exist. It rebinds the header from the
     * content, fills the attachments, starts rendering, rebuilds the menu and persists the
     * content.
     */
    private void onMessageLoaded() {
        if (messageContent == null) {
            return;
        }

		if (subjectView == null) {
			return;
		}

		LOG.d("loaded messageContent = " + messageContent.getId());

        bindHeader(buildHeaderInfo(messageContent), true);
        populateAttachments();

        injectScripts();
        getActivity().invalidateOptionsMenu();
        persistMessage();
	}

    /**
     * Only the page currently shown writes its content back through the data manager.
     */
    public void persistMessage() {
        if (isCurrentFragment() && messageContent != null) {
            dataManager.updateMessageContent(messageContent);
        }
    }

    /**
     * Rebuilds the footer, resets the attachment listener and then reports the ad view unless the
     * banner is hidden.
     */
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
            // a script appended, and the result is passed to setMessageContent.
            executeEvent(ampEnabled ? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody()) : new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml()));
        }
    }

    /**
     * Loads the HTML with a https base URL whose host comes from one of two string resources. The
     * null host is used for AMP or when the feature asks for it. The prepare timer stops here and
     * the render timer starts; onHtmlRendered stops it.
     */
    @SuppressLint("NewApi")
    private void loadHtml(String html) {
        boolean useNullHost = ampEnabled || CommonDataManager.from(getContext()).isFeatureSupported(MailFeature.NULL_BASE_HOST, new Void[0]);

        String baseUrl = "https://" + getString(useNullHost ? R.string.null_webview_base_host : R.string.webview_base_host);
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

        PerformanceMonitor monitor = PerformanceMonitor.from(getContext());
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
            // The layout timer stops once the height is known.
            monitor.getLayoutTimer().stop();


            messageContainer.setContentHeight(height);
        }
        // The reading timer restarts from the new height report.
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
            // The registry is told the content changed, so that its listeners recompute with the
            // new height. The open, body and render timers stop here.
            scrollRegistry.invalidate(messageContainer);
            PerformanceMonitor monitor = PerformanceMonitor.from(getAppContext());
            monitor.getOpenTimer().stop();
            monitor.getBodyTimer().stop();
            monitor.getRenderTimer().stop();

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
        // Reports whether any attachment carries an HTML thumbnail.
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

    /**
     * The mail counts as signed when its formatted body contains the marker attribute.
     */
    private boolean hasSignature() {
        MailMessageContent message = getMessageContent();
        return message != null && message.getFormattedBodyHtml().contains("mail-app-replaced-attr-sig");
    }

    /**
     * True as soon as one attachment has a non-empty thumbnail HTML.
     */
    @Keep
    private boolean hasHtmlThumbnail() {
        MailMessageContent messageContent = getMessageContent();
        if (messageContent != null) {
            for (Attach attach : messageContent.getAttachList()) {
                if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called by SubmitHandlerJsBridge when a form in the page is submitted.
     */
    @Override
    public void onSubmitClick() {
        LOG.d("onSubmitClick");
        submit();
    }

    /**
     * A form of the page was sent: the keyboard it was typed with goes.
     */
    private void submit() {
        InputMethodManager inputManager = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && webView != null) {
            inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    /**
     * The page gets the mail's HTML from the provider, and tells the listener when it can't load
     * it.
     */
    private void injectHtml(WebView view, MailMessageContent content, MessageHtmlProvider provider,
            PresenterContract.LoadingErrorListener errorListener) {
        provider.setErrorListener(errorListener);
        view.addJavascriptInterface(provider, "MessageHtmlProvider");
    }

	/**
	 * Measures the attachment strip when it has items but has not been measured yet, so that its
	 * height counts. The strip is bounded by its parent's width and a very large height. Nothing
	 * is sent without a listener or with a non-positive height.
	 */
	private void updateScrollAnalytics(int contentHeight) {
		if (analyticsListener != null && contentHeight > 0) {
            if (attachAdapter != null && attachAdapter.getItemCount() > 0 && attachContainer.getMeasuredHeight() == 0) {
                View v = (View) attachContainer.getParent();
                attachContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST)
                );
            }
			int currentScroll = messageContainer.getScrollContainerY();

            // For content 3000, header 400, attachments 200, footer 300 and container 1200, this
            // gives 2700; a negative result is clamped to 0.
            int allPageHeight = Math.max(0, contentHeight + actionsContainer.getHeight() + attachContainer.getMeasuredHeight() + footerSections.getContainer().getHeight() - messageContainer.getHeight());

            //analytics
			sendScrollEvents(currentScroll, allPageHeight);
        } else {
            LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
        }
    }

	/**
	 * Nothing is sent until a listener is set.
	 */
	public void setAnalyticsListener(AnalyticsEventListener analyticsEventListener) {
        this.analyticsListener = analyticsEventListener;
	}

    /**
     * The vertical centre of the smart reply card inside the footer: an offset of 100 and a height
     * of 80 give 140.
     */
    private int getSmartReplyCenterY() {
        return footerSections.getOffsetBefore(FooterSections.SMART_REPLY)
             + footerSections.getItemHeight(FooterSections.SMART_REPLY) / 2;
    }

    /**
     * Each event checks its own threshold in ScrollAnalyticEvent.
     */
    private void sendScrollEvents(int scroll, int height) {

        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scroll, height, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scroll, height, this);

    }

	/**
	 * Applies the shared settings, the configured mixed content mode and the user agent of the
	 * "new_mail_api" host. Console messages are logged, and the WebView is registered for the
	 * context menu that onCreateContextMenu builds.
	 */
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

    /**
     * The presenter is told about images only when the content has images or inline attachments.
     */
    private void loadImagesIfNeeded() {
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            imagePresenter.onImagesAvailable();
        }
    }

	/**
	 * Merges the loaded content into the current header.
	 */
	private HeaderInfo buildHeaderInfo(MailMessageContent messageContent) {
        return HeaderInfoBuilder.build(messageContent, headerInfo);
	}

    /**
     * Checks the flag button and enables it.
     */
    void setToggleChecked(boolean checked) {
        flagButton.setChecked(checked);
        flagButton.setEnabled(true);
    }

    /**
     * Binds the subject, the flag and read buttons, the date (long press copies it) and the sender
     * row. The recipient rows are bound only after the details block has been inflated.
     */
    private void bindHeader(HeaderInfo info, boolean updateAddresses) {
        setSubject(info.getSubject());
        setToggleChecked(info.isFlagged());
        setFlagChecked(info.isNew());
        setActionsEnabled(info.isComparableWithMailMessage());
        // The same formatted date string is shown and copied.
        String date = DateFormatter.getInstance().formatDateTime(info.getTime(), getActivity().getApplicationContext());
        dateView.setText(date);
        dateView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_date, date));

        bindAddresses(info, updateAddresses);
        setupHiddenToggle();
        if (bottomBarView != null) {
            bindRecipients();
        }
	}

	/**
	 * Rebinds the sender, and the recipients if the details block exists, from the content when it
	 * is loaded and from the header before that.
	 */
	public void refreshHeader() {
        bindAddresses(messageContent != null ? buildHeaderInfo(messageContent) : headerInfo, false);
        if (bottomBarView != null) {
            bindRecipients();
        }
	}

	/**
	 * An empty subject is replaced with the placeholder text, and that text is also what a long
	 * press copies.
	 */
	private void setSubject(String subject) {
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

    /**
     * The FROM row is read through getBodyLetterView, so this field must be set before the row is
     * bound.
     */
    protected void findFromBlock() {
        letterView = (LetterView) actionsContainer.findViewById(R.id.from_addr_block);
    }

    protected void findToBlock() {
        toView = (LetterView) actionsContainer.findViewById(R.id.to_addr_block);
    }

    protected void findCcBlock() {
        ccView = (LetterView) actionsContainer.findViewById(R.id.cc_addr_block);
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

    /**
     * Sets a fresh label on the row. Empty addresses clear the row and then show the in-progress
     * view or, without one, hide the row. Otherwise the addresses load in the background and
     * LoadAddressesEvent fills the row later.
     */
    protected void bindLetterRow(LetterViewType type, String dataHolder, int id, View custom, View inProgress) {
        LetterView letterView = type.getView(this);
        View label = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) label.findViewById(R.id.label)).setText(id);
        if (custom == null) {
            custom = new View(getActivity());
        }
        letterView.setLabel(label, custom);
        letterView.setVisibility(View.VISIBLE);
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

    /**
     * Only the FROM row matters here. The first bubble's trusted flag is stored, and the menu is
     * rebuilt only when the flag changed. The list must hold at least one item.
     */
    protected void updateFromState(LetterViewType from, List<? extends AddressBubble> data) {
        if (from == LetterViewType.FROM) {
            final boolean trusted = data.get(0).isTrusted();
            if (isPendingUpdate != trusted) {
                isPendingUpdate = trusted;
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Replaces the row's items with one bubble per address, in list order.
     */
    protected void fillLetterView(LetterViewType to, List<? extends AddressBubble> data) {
        LetterView letterView = to.getView(this);
        letterView.removeItems();
        for (AddressBubble item : data) {
            letterView.addView(createBubbleView(item), createRowParams());
        }
    }

	private static LinearLayout.LayoutParams createRowParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The first toggle inflates the hidden recipient block into the panel and binds it. A
     * successful show or hide resizes the button to fit its current label; a failed one reverts
     * the button's checked state to match the panel.
     */
    private void setupHiddenToggle() {
        if (fromDividerView != null) {
            showDetailsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (bottomBarView == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutRes(), buttonsPanel, true);
                        bottomBarView = buttonsPanel.findViewById(R.id.hidden_block);
                        bindRecipients();
                        fragmentUtils = new FragmentUtils(bottomBarView);
                    }
                    if (toggleDetailsPanel(isChecked)) {
                        ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                        int paddingLeft = showDetailsToggle.getPaddingLeft() + showDetailsToggle.getPaddingRight();
                        String text = (isChecked ? showDetailsToggle.getTextOn() : showDetailsToggle.getTextOff()).toString();
                        // The button's width is the padding plus the width of the upper-cased
                        // label now showing.
                        params.width = (int) (paddingLeft + showDetailsToggle.getPaint().measureText(text.toUpperCase()));

                        buttonView.setLayoutParams(params);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    /**
     * Binds the TO and CC rows and shows each divider only when its field is non-empty. Nothing
     * happens before content loads.
     */
    protected void bindRecipients() {
        if (messageContent != null) {
            findToBlock();
            bindLetterView(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);

            findCcBlock();
            bindLetterView(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);

            findCcDivider();
            ccDividerView.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);

            findToDivider();
            toDividerView.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Returned by GetMessageEvent.getFragmentAsInterface when the owner is not a MailViewCallback,
     * so that the callbacks have a target and do nothing.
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
    private View bottomBarView;
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bottomBanners;
    private boolean addContactAvailable = false;


    /**
     * Invalidates the WebView, then hides the block when it is visible and the toggle is off, or
     * shows it when it is hidden and the toggle is on. Other combinations return false, which
     * makes the caller revert the toggle.
     */
    protected boolean toggleDetailsPanel(boolean isHeaderReady) {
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

    /**
     * Puts the warning at the top of the header. LinkMovementMethod lets the "read more" span
     * receive taps.
     */
    private void showUnverifiedWarning() {
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, actionsContainer, false);
        TextView warningMessageView = (TextView) headerView.findViewById(R.id.warning_message);
        warningMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = buildUnverifiedWarningText();
        warningMessageView.setText(text, TextView.BufferType.SPANNABLE);
        actionsContainer.addView(headerView, 0);
    }

    /**
     * Without a help URL the plain warning is returned. Otherwise the text gets two spaces and a
     * coloured, clickable "read more" appended.
     */
    private CharSequence buildUnverifiedWarningText() {
        String unverifiedText = getString(R.string.unverified_sender_warning);
        if (TextUtils.isEmpty(getConfiguration().getDkimHelpUrl())) {
            return unverifiedText;
        }

        String readMoreText = getString(R.string.read_more);
        Spannable spannableText = new SpannableString(readMoreText);
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)), 0, readMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(dkimInfoSpan, 0, readMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(unverifiedText, "  ", spannableText);
    }

    /**
     * Copies the attachment collections and the sender from the content, then either shows the
     * strip with an adapter over every attachment or hides it. Link metadata is loaded when the
     * first link has no file id, and money metadata is requested once.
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
                if (!firstLinkHasFileId()) {
                    loadAttachLinks();
                }
            }
            if (needsContactMeta()) {
                requestContactMeta();
            }
            attachInformationList.addAll(attachClouds);
            attachInformationList.addAll(attachCloudStocks);

            // The adapter list keeps the order attaches, links, cloud, cloud stock, and then the
            // money attachments mapped to view models.
            List list = new ArrayList<>();
            list.addAll(attachInformationList);
            list.addAll(AttachMoneyMapper.map(attachMoneyList));

            attachAdapter = new AttachAdapter(getActivity(), list, getCurrentHeaderInfo().getAccountName(), this, attachItemClickListener);
            recyclerView.setAdapter(attachAdapter);

            attachContainer.setVisibility(View.VISIBLE);

            // The label counts every item: 3 attachments, 1 link and 2 money attachments give 6.
            int looseAttachmentsCount = attachInformationList.size() + attachMoneyList.size();
            attachCountLabel.setText(ContentCleaner.formatAttachCount(getContext(), looseAttachmentsCount, attachInformationList));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * True while money attachments exist and have not been requested yet.
     */
    private boolean needsContactMeta() {
        return !attachMoneyList.isEmpty() && !isAttachedOnce;
    }

    /**
     * The flag is set before the request, so that a second populateAttachments call doesn't repeat
     * it.
     */
    private void requestContactMeta() {
        isAttachedOnce = true;
        dataManager.loadAttachMoney(messageContent.getId(), messageContent.getAccount());
    }

    /**
     * A mail with no regular attachments still shows the strip when it has money attachments.
     */
    private boolean hasAttachments() {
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

    /**
     * Only the first link is checked. An empty collection gives false.
     */
    private boolean firstLinkHasFileId() {
        Iterator<AttachLink> iterator = attachLinks.iterator();
        if (iterator.hasNext()) {
            AttachLink link = iterator.next();
            return link.getFileId() != null;
        }
        return false;
    }

    /**
     * Links are loaded only when the content names a link group.
     */
    private void loadAttachLinks() {
        if (messageContent.getAttachLinkGroupId() != null) {
            executeEvent(new LoadAttachLinksEvent(this));
        }
    }

    /**
     * The four MailViewCallback methods are called by GetMessageEvent, and each one moves the
     * fragment to the matching state.
     */
    @Override
    public void onLoadingStarted() {
        applyState(MailViewFragment.State.LOADING_CONTENT);
    }

    @Override
    public void onContentLoaded(MailMessageContent content, @Nullable BannersContent tb, @Nullable BannersContent bb) {
        messageContent = content;
        topBanners = tb;
        bottomBanners = bb;
        // AMP is used only when the configuration enables it and the loaded content has a
        // non-empty AMP body.
        ampEnabled = getConfiguration().isAmpEnabled() && messageContent != null && !TextUtils.isEmpty(messageContent.getAmpBody());
        applyState(MailViewFragment.State.LOADED_CONTENT_OK);
    }

    @Override
    public void onLoadError(boolean forceRequestContent) {
        // The flag tells LOAD_ERROR whether to offer a retry.
        isLoadingFinished = forceRequestContent;
        applyState(MailViewFragment.State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        applyState(MailViewFragment.State.ACCESS_DENIED);
    }


    /**
     * Stores the fresh header, rebuilds the footer, updates the read, flag and action buttons once
     * they exist, refreshes a visible category plate and rebuilds the menu.
     */
    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        updateFooter();

        if (checkableImage != null && flagButton != null) {
            setFlagChecked(this.headerInfo.isNew());
            setToggleChecked(this.headerInfo.isFlagged());
            setActionsEnabled(this.headerInfo.isComparableWithMailMessage());
        }

        if (isChangeCategoryDialogShown()) {
            updateCategoryPlate();
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Shows the show-images bar and blocks network images. The analytics event is skipped once the
     * user has already chosen to show images.
     */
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

        Context context = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        OnceFlagAnalyticsProvider flagAnalyticsProvider = new OnceFlagAnalyticsProvider(getImageLoaderState());
        eventParams.put("preference_state", String.valueOf(flagAnalyticsProvider.onAnalyticsValue("")));
        boolean isPref = flagAnalyticsProvider.isFlagSet();
        if (!(context instanceof AnalyticsContext) && !isPref) {
            AnalyticsTracker.from(context).trackEvent("Show_Images_Btn_Visible_Event", eventParams);
        }
    }

    /**
     * Hides the show-images bar and lets the WebView load images again.
     */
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

    /**
     * Reloads the body, AMP or scripted HTML, only in the LOADED_CONTENT_OK or RENDERED states. It
     * calls loadHtml directly, so the footer and ads are not set up again.
     */
    @Override
    public void refreshContent() {
        if (state == State.LOADED_CONTENT_OK
                || state == State.RENDERED) {
            if (ampEnabled) {
                loadHtml(messageContent.getAmpBody());
            } else {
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

    /**
     * Unsubscribe is offered only when threads are off, the feature is supported, the loaded
     * mail's category is NEWS_LETTER and the folder is actionable.
     */
    public boolean canUnsubscribe() {
        final boolean isHeaderReady = !isThreadEnabled();

        final boolean isContactsSupport = dataManager.isFeatureSupported(ContactsCommand.UNSUBSCRIBE, new Context[]{getContext()});
        final boolean msgContentReady = getMessageContent() != null;
        boolean isContentGood = false;
        if (msgContentReady) {
            isContentGood = getCurrentHeaderInfo().getMailCategory() == MailItemTransactionCategory.NEWS_LETTER;
        }

        final boolean isUnsubscribeFromFolder = isActionableFolder();

        LOG.d("canUnsubscribe : isHeaderReady = " + isHeaderReady + " featureSupported = " + isContactsSupport + " msgContentGood = " + isContentGood
                        + "getMailMessageContent() != null == " + getMessageContent()
                        + " isUnsubscribeFromFolder = " + isUnsubscribeFromFolder

        );
        return isHeaderReady && isContactsSupport && isContentGood && isUnsubscribeFromFolder;
    }

    /**
     * Under FAIL_ONLY, only a FAIL result warns. Under NOT_PASS, any known result other than PASS
     * warns, while a missing result does not. For example, NOT_PASS with a NEUTRAL-like result
     * warns, and FAIL_ONLY with it does not.
     */
    private boolean hasDkimWarning() {
        if (messageContent == null) {
            return false;
        }

        Configuration.DKIMWarning warningType = getConfiguration().getDkimWarning();
        boolean isFailedAndFailOnly = warningType == Configuration.DKIMWarning.FAIL_ONLY && messageContent.getDkim() == MailMessageContent.Dkim.FAIL;
        boolean isNotPassedAndNotPass = warningType == Configuration.DKIMWarning.NOT_PASS && messageContent.getDkim() != null && messageContent.getDkim() != MailMessageContent.Dkim.PASS;
        return isFailedAndFailOnly || isNotPassedAndNotPass;
    }

    /**
     * The add-contact action needs the setting or the forced flag, availability, parsed contact
     * info and an app that handles the insert intent.
     */
    public boolean canShowContactAction() {
        return isContactsEnabled() && addContactAvailable && getContactInfo() != null && hasContactHandler();
    }

    /**
     * The forced setting wins over the configuration.
     */
    private boolean isContactsEnabled() {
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

    /**
     * Whatever the request was, addContact runs, and it checks the permission again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        addContact();
    }

    /**
     * Adds the contact at once when the permission is granted, and asks for it otherwise. The
     * click is reported either way.
     */
    @Analytics
    public void onAddContactClicked() {
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            addContact();
        } else {
            requestPermissions(new String[]{Permission.READ_CONTACTS.getName()}, RequestCode.ADD_CONTACT.id());
        }

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        eventParams.put("Action", "AddClick");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    /**
     * Hides the add-contact action, rebuilds the footer and reports success.
     */
    @Analytics
    private void onContactAdded() {
        addContactAvailable = false;
        updateFooter();

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();
        eventParams.put("Action", "AddSuccess");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    /**
     * Opens the system insert-or-edit contact screen, with the email and with the name and phone
     * only when they are present. The result returns as ADD_CONTACT.
     */
    private void addContact() {
        ContactInfo contactInfo = getContactInfo();
        if (contactInfo != null && Permission.READ_CONTACTS.isGranted(getActivity())) {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
            intent.putExtra("email", contactInfo.getEmail());
            if (!TextUtils.isEmpty(contactInfo.getName())) {
                intent.putExtra("name", contactInfo.getName());
            }
            if (!TextUtils.isEmpty(contactInfo.getPhone())) {
                intent.putExtra("phone", contactInfo.getPhone());
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForResult(intent, RequestCode.ADD_CONTACT.id());
        }
    }

    // Parsed lazily from the message's contact meta
    @Nullable
    private ContactInfo getContactInfo() {
        // A parsed result is kept. An empty meta leaves the cache null, so it is read again on the
        // next call.
        MailMessageContent content = getMessageContent();
        if (cachedContactInfo == null && content != null) {
            String contactMeta = content.getContactMeta();
            if (!TextUtils.isEmpty(contactMeta)) {
                cachedContactInfo = ContactInfo.parse(contactMeta);
            }
        }
        return cachedContactInfo;
    }

	/**
	 * Bottom banner placement: the banner's bounds come from its section in the footer container.
	 */
	private class BottomAdPlacement extends BannerLayout {

		BottomAdPlacement(Context context, AdLocation.Type type, AdBannerAdapter adapter) {
			super(context, type, adapter);
		}

		@Override
		void onBannerLayout(BannersAdapter.BaseHolder holder, RectF rect) {
			footerSections.computeBounds(holder.itemView, rect);
		}
	}

    /**
     * Records the click for the body banner and reports it.
     */
    @Analytics
    private void onAdClicked(BannersAdapter.BannerItem event) {
        showAd(event, AdLocation.Type.MSG_BODY);

        Context context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<String, String>();

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("ads_readmsg_Action", eventParams);
        }
    }

    /**
     * Starts a click action for this banner id at the given ad location.
     */
    private void showAd(BannersAdapter.BannerItem event, AdLocation.Type type) {
        dataManager.getAdsManager().createLocationAds(type).addIds(event.getBanner().getId()).clickAction().start();
    }


    /**
     * Only the page currently shown gets a footer.
     */
    @Override
    public boolean isFooterEnabled() {
        return isCurrentFragment();
    }


    private interface AttachSaveCallback {
        void onImageUrl(String url);
    }

    private void setAttachLinks(Collection<AttachLink> links) {
        attachLinks = links;
    }

    private void setMoneyAttachments(Collection<AttachMoney> attaches) {
        attachMoneyList = attaches;
    }

    /**
     * Rebuilds the adapter items in the same order as populateAttachments. It needs the adapter
     * that populateAttachments created.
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

    /**
     * Shows the progress bar (the view held as errorView) and hides the attachment strip, the
     * error blocks, the retry button and the access-denied block while content loads.
     */
    private void showLoadingAttachments() {
        attachContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        headerActionView.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.GONE);
        attachmentsView.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar, shows the strip only if there are attachments, and reveals the
     * WebView. Nothing happens after the WebView is destroyed.
     */
    public void showContent() {
        if (webView != null) {
            errorView.setVisibility(View.GONE);
            if (hasAttachments()) {
                attachContainer.setVisibility(View.VISIBLE);
            } else {
                attachContainer.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag decides whether a folder denial shows the password dialog.
     */
    protected void requestMessage(boolean forceRequestContent) {
        executeEvent(new GetMessageEvent(this, headerInfo, forceRequestContent));
    }

    /**
     * Opens the tapped attachment, but only while the fragment is attached.
     */
    @Override
    public void onAttachSelected(int position) {
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) attachAdapter.getItem(position);
            openAttachment(attach, position);
        }
    }

    /**
     * The gallery opens only when the download directory has room for the file. Otherwise a dialog
     * explains that storage is not ready.
     */
    public void openAttachment(AttachInformation attach, int position) {
        if (hasEnoughSpace(headerInfo.getAccountName(), attach, getAppContext())) {
            openAttachGallery(attach, position);
        } else {
            showSdCardNotReadyDialog();
        }
    }

    /**
     * The attachment's action dialog is built in ShowAttachDialogEvent.
     */
    @Override
    public void showAttachDialog(int position) {
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) attachAdapter.getItem(position);
            executeEvent(new ShowAttachDialogEvent(this, attach));
        }
    }

    /**
     * Scans the adapter items in order and returns the first plain Attach whose part id matches,
     * or null.
     */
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

    /**
     * Loads the link metadata for the loaded content. A result replaces the links and rebuilds the
     * strip; an empty result changes nothing.
     */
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
    private ContentAdapter contentAdapter;

    /**
     * A long press on an address shows its popup and logs the action. Returning true consumes the
     * press.
     */
    private class ContactLongClickListener implements View.OnLongClickListener {

        private final ContactBubbleItem bubbleItem;

        private ContactLongClickListener(ContactBubbleItem bubbleItem) {
            this.bubbleItem = bubbleItem;
        }

        @Override
        @Analytics
        public boolean onLongClick(View v) {
            showBubblePopup(v, bubbleItem);
            Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
            Map<String, String> bannerParams = new LinkedHashMap<>();
            bannerParams.put("Action", "contactLongTap");
            if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
                ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
                analyticsTracker.logEvent("Message_Action", bannerParams);
            }
            return true;
        }
    }

	/**
	 * Top banner placement: the banner's rect spans the header's width and ends at the header's
	 * bottom, clamped to the container. With a header bottom of 500, a banner of 100 and a
	 * container of 800, the rect is 400 to 500; with a header bottom of 900 it is 800 to 800.
	 */
	private class BannerRectProvider extends BannerLayout {

		BannerRectProvider(Context context, AdLocation.Type type, AdBannerAdapter adapter) {
			super(context, type, adapter);
		}

		@Override
		void onBannerLayout(BannersAdapter.BaseHolder holder, RectF rect) {
			int height = messageContainer.getHeight();

			rect.set(actionsContainer.getLeft(),
					Math.max(0, Math.min(actionsContainer.getBottom() - holder.itemView.getHeight(), height)),
					actionsContainer.getRight(),
					Math.max(0, Math.min(actionsContainer.getBottom(), height))
			);
		}
	}

    /**
     * On the flag header button. It toggles the flag only while the fragment is attached.
     */
    private final class FlagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                toggleFlagged();
            }
        }
    }

    /**
     * Checks the read-state button and enables it.
     */
    private void setFlagChecked(boolean checked) {
        checkableImage.setChecked(checked);
        checkableImage.setEnabled(true);
    }

    /**
     * The bar grows during an action mode, so the header padding follows it.
     */
    @Override
    public void onActionModeStarted() {
        updateHeaderPadding(true);
    }

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    /**
     * Used by the print loader. It needs loaded content and the messageLoader that startPrinting
     * set, and it falls back to the placeholder subject when the subject is empty.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        String subject = getMessageContent().getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = getString(aol.mail.login.app.R.string.mailbox_mailmessage_empty_subject);
        }
        return new ru.pelraro.util.content.MessageContentLoader(getAppContext(), messageLoader, subject);
    }

    /**
     * The loader is destroyed first so that its result is not delivered again, and then the
     * subject is shown as an important message.
     */
    public void reportSubjectLoaded(Loader<String> loader, String subject) {
        getLoaderManager().destroyLoader(loader.getId());
        ru.pelraro.util.reporter.ErrorReporter.from(getContext())
                .builder()
                .setMessage(subject)
                .markImportant()
                .show();
    }

    /**
     * Saves the selected attachment, the menu visibility, the image presenter state and each
     * plate's state. onCreate reads them back.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        bannerLoader.onSaveState();
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_attach", selectedAttach);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putParcelable("extra_image_loader_state", imagePresenter.saveState());
        receiptPlate.onSaveInstanceState(outState);
        abandonedCartPlate.onSaveInstanceState(outState);
        finesPlate.onSaveInstanceState(outState);
        mobilePaymentPlate.onSaveInstanceState(outState);
    }

    public HeaderInfo getCurrentHeaderInfo() {
        return headerInfo;
    }

    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    /**
     * Content is loaded and initialization did not fail.
     */
    public boolean isReady() {
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    protected View getPlateView() {
        return fromDividerView;
    }

    protected View getToContainer() {
        return fromDividerView;
    }

    protected MailMessageContent getMessageInfo() {
        return messageContent;
    }

    protected View getCcDivider() {
        return ccDividerView;
    }

    protected View getToDivider() {
        return toDividerView;
    }

    /**
     * The letter-row getters map the rows: TO reads toView, FROM reads letterView and CC reads
     * ccView.
     */
    protected LetterView getHeaderView() {
        return toView;
    }

    protected LetterView getHeaderLetterView() {
        return toView;
    }

    protected LetterView getBodyLetterView() {
        return letterView;
    }

    protected LetterView getFooterLetterView() {
        return ccView;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getDividerView() {
        return fromDividerView;
    }

    protected View getSeparatorView() {
        return loadingView;
    }

    /**
     * Builds a menu for a long press in the WebView. Checks run in this order: email (hit type 4
     * or a mailto anchor), web link anchor, then a web URL of hit type 5 or 8, shown with image
     * items. Anything else shows no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder webViewMenu = new WebViewMenu.Builder();
            String extra = getHitExtra();
            int type = getHitType();
            if (hasHitExtra(extra, type)) {
                addEmailMenuItems(webViewMenu, extra, type);
            } else if (isWebUrlLink(extra, type)) {
                addLinkMenuItems(webViewMenu, extra, type);
            } else if (isWebUrl(extra, type)) {
                addImageMenuItems(webViewMenu, extra, extra, type);
            } else {
                return;
            }
            showContextMenu(webViewMenu);
        }
    }

    @Nullable
    private String getHitExtra() {
        WebView.HitTestResult result = webView.getHitTestResult();
        return result != null ? result.getExtra() : null;
    }

    /**
     * A missing hit result gives type 0, which matches none of the checks.
     */
    @Nullable
    private int getHitType() {
        WebView.HitTestResult result = webView.getHitTestResult();
        return result != null ? result.getType() : 0;
    }

    /**
     * The dialog's choice returns as CONTEXT_MENU and goes to onMenuItemSelected.
     */
    private void showContextMenu(WebViewMenu.Builder webViewMenu) {
        ActionDialog menuDialog = webViewMenu.build();
        menuDialog.setResultTarget(this, RequestCode.CONTEXT_MENU);
        getFragmentManager()
                .beginTransaction()
                .add(menuDialog, "CONTEXT_MENU_FRAGMENT")
                .commitAllowingStateLoss();
    }

    private void addEmailMenuItems(WebViewMenu.Builder webViewMenu, String extra, int type) {
        webViewMenu.addItem(aol.mail.login.app.R.id.action_email_copy, aol.mail.login.app.R.string.action_email_copy, extra, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_email_send, aol.mail.login.app.R.string.action_email_send, extra, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_email_find, aol.mail.login.app.R.string.action_email_find, extra, type);
    }

    private void addLinkMenuItems(WebViewMenu.Builder webViewMenu, String extra, int type) {
        webViewMenu.addItem(aol.mail.login.app.R.id.action_link_open, aol.mail.login.app.R.string.action_link_open, extra, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_link_copy, aol.mail.login.app.R.string.action_link_copy, extra, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_link_share, aol.mail.login.app.R.string.action_link_share, extra, type);
    }

    /**
     * The image menu offers the link items for the same URL, then sets the URL as the header and
     * adds the four image items.
     */
    private void addImageMenuItems(WebViewMenu.Builder webViewMenu, String extra, String linkUrl, int type) {
        addLinkMenuItems(webViewMenu, linkUrl, type);
        webViewMenu.setHeader(extra);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_save, aol.mail.login.app.R.string.action_image_save, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_save_as, aol.mail.login.app.R.string.action_image_save_as, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_share, aol.mail.login.app.R.string.action_image_share, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_open, aol.mail.login.app.R.string.action_image_open, linkUrl, type);
    }

    /**
     * True when extractEmail finds an address.
     */
    private static boolean hasHitExtra(String extra, int type) {
        return extractEmail(extra, type) != null;
    }

    /**
     * A web URL counts as a link only for the anchor hit type.
     */
    private static boolean isWebUrlLink(String extra, int type) {
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE && Patterns.WEB_URL.matcher(extra).matches();
    }

    /**
     * Passes the tapped item with its preview geometry, its position, the mail and folder ids, the
     * sender, the attachment count and the visible range of the strip to the gallery. The result
     * returns as ATTACHMENTS_ACTIVITY.
     */
    private void openAttachGallery(AttachInformation clickedItem, int position) {
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        Intent intent = new Intent(getActivity(), AttachmentGalleryActivity.class);
        intent.putExtra("visible_attachments", buildAttachHolder(position, clickedItem));
        intent.putExtra("current_visible_attach_position", position);
        intent.putExtra("mail_id", headerInfo.getMailMessageId());
        intent.putExtra("mail_account", headerInfo.getAccountName());
        intent.putExtra("folder_id", headerInfo.getFolderId());
        intent.putExtra("from", accountEmail);
        intent.putExtra("start_position", position);
        intent.putExtra("attachments_count", messageContent.getAttachCount());
        intent.putExtra("first_visible_position", firstVisibleItemPosition);
        intent.putExtra("last_visible_position", lastVisibleItemPosition);

        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION;
        intent.setFlags(flags);

        getActivity().overridePendingTransition(0, 0);

        startActivityForResult(intent, RequestCode.ATTACHMENTS_ACTIVITY.id());
    }

    private AttachPagerAdapter.AttachHolder buildAttachHolder(int position, AttachInformation clickedItem) {
        return new AttachPagerAdapter.AttachHolder(clickedItem, findPreviewInfo(clickedItem, position), true);
    }

    /**
     * A preview is built only when the item's view is laid out and shows a thumbnail; otherwise
     * null.
     */
    private AttachmentGalleryActivity.PreviewInfo findPreviewInfo(AttachInformation clickedItem, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(position);
        View view = holder == null ? null : holder.itemView;
        return view != null && AttachThumbnails.hasThumbnail(view, clickedItem) ? buildPreviewInfo(view) : null;
    }

    /**
     * Records the thumbnail's window position and size, and the part of it that is visible.
     */
    private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(View view) {
        AttachmentGalleryActivity.PreviewInfo info = new AttachmentGalleryActivity.PreviewInfo();
        ImageView thumbnail = (ImageView) view.findViewById(aol.mail.login.app.R.id.attachment_thumbnail);

        int[] location = new int[2];
        thumbnail.getLocationInWindow(location);
        info.startX = location[0];
        info.startY = location[1];
        info.width = thumbnail.getWidth();
        info.height = thumbnail.getHeight();

        Rect rect = new Rect();
        thumbnail.getLocalVisibleRect(rect);
        info.left = rect.left;
        info.top = rect.top;
        info.right = rect.right;
        info.bottom = rect.bottom;
        return info;
    }

    private void showSdCardNotReadyDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setMessage(getString(aol.mail.login.app.R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
        dialogBuilder.setTitle(aol.mail.login.app.R.string.app_name);
        dialogBuilder.setPositiveButton(aol.mail.login.app.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Creates the download directory when it is missing. The file must be strictly smaller than
     * the free space: a 5 MB file with 5 MB free fails.
     */
    public static boolean hasEnoughSpace(String folderId, AttachInformation clickedItem, Context context) {
        File folder = DirectoryRepository.from(context).getDirectory();
        if (folder != null && (folder.exists() || folder.mkdirs())) {
            long freeSpace = StorageUtils.getFreeSpace(folder);
            return clickedItem.getFileSizeInBytes() < freeSpace;
        }
        return false;
    }

    /**
     * The read button changes at once, and the server update follows through MarkMessageEvent.
     */
    public void markAsReadIfNew() {
        if (headerInfo.isNew()) {
            setFlagChecked(false);
            executeEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void resetAttachClickListener() {
        if (contentAdapter != null) {
            contentAdapter.getAttachListener().reset();
        }
    }

    /**
     * Chooses flag or unflag from the header's current flag.
     */
    public void toggleFlagged() {
        if (headerInfo.isFlagged()) {
            unflag();
        } else {
            flag();
        }
    }

    /**
     * Chooses read or unread from the header's new flag.
     */
    public void toggleRead() {
        if (headerInfo.isNew()) {
            markRead();
        } else {
            markUnread();
        }
    }

    /**
     * The mark methods below send their event and then log a simple event (action and thread mode)
     * and a detailed one that adds the message id and account.
     */
    @Analytics
    private void markUnread() {
        executeEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", "MarkUnread");
        analyticsParams.put("Action", "MarkUnread");

        performanceParams.put("Thread", String.valueOf(isThreadEnabled()));
        analyticsParams.put("Thread", String.valueOf(isThreadEnabled()));

        performanceParams.put("message_id", String.valueOf(getMessageId()));
        performanceParams.put("account", String.valueOf(getAccount()));

        if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
            analyticsTracker.logEvent("Message_Action", analyticsParams);
            analyticsTracker.logDetailedEvent("Message_Action", performanceParams);
        }
    }

    @Analytics
    private void markRead() {
        executeEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", "MarkRead");
        analyticsParams.put("Action", "MarkRead");

        performanceParams.put("Thread", String.valueOf(isThreadEnabled()));
        analyticsParams.put("Thread", String.valueOf(isThreadEnabled()));

        performanceParams.put("message_id", String.valueOf(getMessageId()));
        performanceParams.put("account", String.valueOf(getAccount()));

        if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
            analyticsTracker.logEvent("Message_Action", analyticsParams);
            analyticsTracker.logDetailedEvent("Message_Action", performanceParams);
        }
    }

    @Analytics
    private void unflag() {
        executeEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", "MarkUnflag");
        analyticsParams.put("Action", "MarkUnflag");

        performanceParams.put("Thread", String.valueOf(isThreadEnabled()));
        analyticsParams.put("Thread", String.valueOf(isThreadEnabled()));

        performanceParams.put("message_id", String.valueOf(getMessageId()));
        performanceParams.put("account", String.valueOf(getAccount()));

        if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
            analyticsTracker.logEvent("Message_Action", analyticsParams);
            analyticsTracker.logDetailedEvent("Message_Action", performanceParams);
        }
    }

    @Analytics
    private void flag() {
        executeEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", "MarkFlag");
        analyticsParams.put("Action", "MarkFlag");

        performanceParams.put("Thread", String.valueOf(isThreadEnabled()));
        analyticsParams.put("Thread", String.valueOf(isThreadEnabled()));

        performanceParams.put("message_id", String.valueOf(getMessageId()));
        performanceParams.put("account", String.valueOf(getAccount()));

        if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
            analyticsTracker.logEvent("Message_Action", analyticsParams);
            analyticsTracker.logDetailedEvent("Message_Action", performanceParams);
        }
    }

    /**
     * Builds an address bubble: a tap opens the contact screen and a long press shows the popup.
     * It shows the display text, a mute icon when the address is muted, and the avatar loaded for
     * the bubble's account.
     */
    private View createBubbleView(ContactBubbleItem bubbleItem) {
        BubbleView bubble = (BubbleView) getActivity().getLayoutInflater().inflate(aol.mail.login.app.R.layout.bubble_item, null);
        bubble.setMode(0);
        bubble.setOnClickListener(new ContactClickListener(bubbleItem));
        bubble.setOnLongClickListener(new ContactLongClickListener(bubbleItem));

        TextView title = (TextView) bubble.findViewById(android.support.v4.R.id.text);
        title.setText(bubbleItem.getDisplayText());

        View muteIcon = bubble.findViewById(aol.mail.login.app.R.id.mute_icon);
        muteIcon.setVisibility(bubbleItem.isMuted() ? View.VISIBLE : View.GONE);

        ImageView avatar = (ImageView) bubble.findViewById(aol.mail.login.app.R.id.left_icon);
        ru.pelraro.imageloader.AvatarLoader loader = Locator.from(application).locate(ru.pelraro.imageloader.AvatarLoader.class);
        loader.forLogin(bubbleItem.getAccount()).loadAvatar(avatar, bubbleItem.getEmail(), getActivity());
        return bubble;
    }

    /**
     * The contact screen returns as CONTACT_INFO, which checks the address book again.
     */
    private void openContactInfo(ContactBubbleItem bubbleItem) {
        ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(bubbleItem.getEmail(), bubbleItem.getAccount(), bubbleItem.getName(), bubbleItem.isMuted());
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("contactInfo", contactInfo);
        startActivityForResult(intent, RequestCode.CONTACT_INFO.id());
    }

    /**
     * The popup reports back through this fragment's PopupListener methods, such as copy, send,
     * find and mute.
     */
    private void showBubblePopup(View anchorView, ContactBubbleItem bubbleItem) {
        BubblePopupWindow popup = new BubblePopupWindow(getActivity(), bubbleItem, this);
        popup.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Sets up the editor from the factory with this event as callback, the access holder and the
     * mark operation. The call handler does nothing, and onCancelled returns false.
     */
    public static class MarkMessageEvent extends FragmentAccessEvent<BaseMailboxFragment, DataManager.CompletedCallback> {

        private static final long serialVersionUID = -4703733704540668149L;
        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(BaseMailboxFragment fragment, MarkOperation markMethod, EditorFactory factory) {
            super(fragment);
            mMarkMethod = markMethod;
            mFactory = factory;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ((CommandBuilder) mFactory.edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(holder))
                    .withMarkOperation(mMarkMethod);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull BaseMailboxFragment fragment) {
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }
    // The same pending save as attachLoader: the folder picked for it is handed there.
    private AttachLoader pendingImageSave = attachLoader;

    /**
     * Downloads an image from the body to a path. On success it runs the chosen action, and the
     * default NONE builds no intent, so a plain save stops after the download.
     */
    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

        private static final long serialVersionUID = 858991321681457914L;
        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment target, String imageUrl, String savePath) {
            super(target, target.getCurrentHeaderInfo().getAccountName(), imageUrl, savePath);
        }

        void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        void onSuccess(MailViewFragment target, String imageUrl, File file) {
            AttachOpener attachOpener = new AttachOpener(target.getActivity(), "image/*");
            target.startIntentSafely(mAction.perform(attachOpener, file));
        }
    }

    /**
     * The URL waits in the shared loader until the folder browser returns SAVE_ATTACHMENT.
     */
    private void saveImageAs(String url) {
        pendingImageSave.setBodyImageUrl(url);
        openFileBrowser();
    }

    private void openFileBrowser() {
        executeEvent(new OpenFileBrowserEvent(this));
    }

    /**
     * A null intent is skipped. A missing or refused handler is reported instead of crashing.
     */
    private void startIntentSafely(Intent intent) {
        if (intent != null) try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException err) {
            ErrorReporter2.from(getContext()).builder().markError().withTextRes(R.string.application_unavailable_to_open_this_file).show();
        }
    }

    /**
     * Opening and sharing download the image as attach.png in the attachment directory first.
     */
    private void openImage(String url) {
        File file = new File(DirectoryRepository.from(getAppContext()).getAttachDir(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(MailViewFragment.this, url, file.getAbsolutePath());
        event.setAction(ActionOnAttach.OPEN);
        executeEvent(event);
    }

    private void shareImage(String url) {
        File file = new File(DirectoryRepository.from(getAppContext()).getAttachDir(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(MailViewFragment.this, url, file.getAbsolutePath());
        event.setAction(ActionOnAttach.SHARE);
        executeEvent(event);
    }

    private void copyLink(String url) {
        new ClipboardCopyAction(
                R.string.clipboard_label_url, url, R.string.copied_to_clipboard_toast_url
        ).perform(getActivity());
    }

    private void openLinkInTabs(String url) {
        ChromeTabsLauncher.forUrl(url).open(getActivity());
    }

    private void shareLink(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, url);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * A web URL counts only for hit types 5 or 8.
     */
    private static boolean isWebUrl(String link, int type) {
        return link != null && isFinalState(type) && Patterns.WEB_URL.matcher(link).matches();
    }

    /**
     * Hit type 4 gives the text as it is. A web link anchor whose mailto is found gives the part
     * after "mailto:", so "mailto:x" becomes "x". Otherwise null.
     */
    @Nullable
    private static String extractEmail(String link, int type) {
        if (link != null && type == 4) {
            return link;
        }
        if (isWebUrlLink(link, type)) {
            String mailto = PresenterContract.findMailto(link);
            if (mailto != null) {
                return mailto.substring("mailto:".length());
            }
        }
        return null;
    }

    @Override
    public void copyEmail(String email) {
        new ClipboardCopyAction(
                R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email
        ).perform(getActivity());
    }

    /**
     * Opens the compose screen of this app's package with the address as recipient.
     */
    @Override
    public void sendEmail(String email) {
        final Intent intent = WriteActivity.createIntent(Intent.ACTION_SEND)
                .setClass(getActivity(), SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(getActivity().getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(intent);
    }

    /**
     * Opens the search screen with a from-search for the address and no animation.
     */
    @Override
    public void findMailsFrom(String email) {
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * Changes the mute state from the address popup and logs the place as "menu".
     */
    @Analytics
    @Override
    public void onContactMuteChanged(String address, boolean isMuted) {
        executeEvent(new ChangeAddressMuteStateEvent(this, address, isMuted));
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", "menu");
        params.put("mute", String.valueOf(isMuted));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).logEvent("ContactNotification_Action", params);
        }
    }

    /**
     * A missing address skips the change, but the action is still logged with the place "dots".
     */
    @Analytics
    private void muteFromDots(@Nullable String address, boolean isMuted) {
        if (!TextUtils.isEmpty(address)) {
            executeEvent(new ChangeAddressMuteStateEvent(this, address, isMuted));
        }

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", "dots");
        params.put("mute", String.valueOf(isMuted));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).logEvent("ContactNotification_Action", params);
        }
    }

    /**
     * Handles a choice from the WebView menu. Save downloads attach.png with no action, and the
     * email items extract the address again from the item's URL and type.
     */
    public boolean onMenuItemSelected(WebViewMenu.Item item) {
        switch (item.getId()) {
            case R.id.action_image_open:
                openImage(item.getExtra());
                return true;
            case R.id.action_image_share:
                shareImage(item.getExtra());
                return true;
            case R.id.action_image_save:
                final File file = new File(DirectoryRepository.from(getAppContext()).getAttachDir(), "attach.png");
                executeEvent(new LoadBodyImageEvent(MailViewFragment.this, item.getExtra(), file.getAbsolutePath()));
                return true;
            case R.id.action_image_save_as:
                saveImageAs(item.getExtra());
                return true;
            case R.id.action_email_send:
                sendEmail(extractEmail(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_copy:
                copyEmail(extractEmail(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_find:
                findMailsFrom(extractEmail(item.getExtra(), item.getType()));
                return true;
            case R.id.action_link_share:
                shareLink(item.getExtra());
                return true;
            case R.id.action_link_copy:
                copyLink(item.getExtra());
                return true;
            case R.id.action_link_open:
                openLinkInTabs(item.getExtra());
                return true;
        }
        return false;
    }

    /**
     * Removes every leftover dialog of these actions by tag.
     */
    public void clearDialogs() {
        removeFragmentByTag("MoveTrash");
        removeFragmentByTag("MoveFromTrash");
        removeFragmentByTag("MarkSpam");
        removeFragmentByTag("MarkNoSpam");
        removeFragmentByTag("MoveCompleteDialog");
        removeFragmentByTag("FOLDER_SELECTION_DIALOG");
        removeFragmentByTag("MarkSpamComplete");
        removeFragmentByTag("tag_selsec_emails_spinner");
        removeFragmentByTag("save_all_attaches_dialog");
    }

    /**
     * executePendingTransactions makes the removal happen before the method returns. Nothing
     * happens while detached.
     */
    private void removeFragmentByTag(String tag) {
        final Fragment dialog = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if(dialog != null) {
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Opens the folder picker for this mail's folder. The result returns as MOVE_DIALOG, and then
     * the move is logged.
     */
    @Analytics
    public void moveToFolder() {
        BaseListDialog dialog = BaseListDialog.newInstance(R.string.action_move_to_folder,
                createEditorFactory(),
                createUndoListenerFabric(),
                new MailsUndoStringProvider(1),
                new WaitForActionDialogComplereFactory(),
                headerInfo.getFolderId(),
                500014L);
        dialog.setRequestCode(RequestCode.MOVE_DIALOG);
        getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "Move");
        params.put("Thread", thread);
        detailedParams.put("Action", "Move");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    private void deleteMessage() {
        // 500002 is the trash folder: messages already there are removed for good
        if (headerInfo.getFolderId() != 500002L) {
            moveToTrash();
        } else {
            deleteForever();
        }
    }

    /**
     * Removes the mail from the trash through a request whose undo targets folder -1, and logs the
     * delete.
     */
    @Analytics
    private void deleteForever() {
        final MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory complereListener = new WaitForActionDialogComplereFactory();
        new RemoveFromTrashRequest.Builder()
                .editorFactory(createEditorFactory())
                .undoStringProvider(undoStringProvider)
                .undoListener(createUndoListenerFabric().getForFolder(-1L))
                .requestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .completeDialogFactory(complereListener)
                .accessHolder(getAccessHolder())
                .fragmentManager(getActivity().getSupportFragmentManager())
                .build()
                .start();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "Delete");
        params.put("Thread", thread);
        detailedParams.put("Action", "Delete");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    /**
     * Moves the mail to folder 500002, with undo back from it, and logs the move.
     */
    @Analytics
    private void moveToTrash() {
        final MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        final WaitForActionDialogComplereFactory complereListener = new WaitForActionDialogComplereFactory();
        new MoveToTrashRequest.Builder()
                .undoStringProvider(undoStringProvider)
                .undoListener(createUndoListenerFabric().getForFolder(500002L))
                .editorFactory(createEditorFactory())
                .accessHolder(getAccessHolder())
                .fragmentManager(getActivity().getSupportFragmentManager())
                .requestCode(RequestCode.REMOVE_DIALOG)
                .completeDialogFactory(complereListener)
                .build()
                .start();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "MoveToBin");
        params.put("Thread", thread);
        detailedParams.put("Action", "MoveToBin");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    /**
     * The spam dialog also checks the sender against the address book. Server edits follow
     * isEditOperationEnabled, and undo targets folder 950.
     */
    @Analytics
    private void markSpam() {
        final CheckSenderInAddressBookCompleteDialog complereDialog = CheckSenderInAddressBookCompleteDialog.newInstance(
                createEditorFactory(), isEditOperationEnabled(), new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(950L));
        complereDialog.setRequestCode(RequestCode.SPAM_DIALOG);
        getFragmentManager().beginTransaction().add(complereDialog, "MarkSpam").commitAllowingStateLoss();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "MarkSpam");
        params.put("Thread", thread);
        detailedParams.put("Action", "MarkSpam");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    /**
     * Starts the not-spam request with its own undo listener and logs it.
     */
    @Analytics
    private void markNotSpam() {
        final MailsUndoStringProvider miou = new MailsUndoStringProvider(1);
        final MarkNoSpamRequest.Builder task = new MarkNoSpamRequest.Builder();
        task.accessHolder(getAccessHolder())
                .editorFactory(createEditorFactory())
                .undoStringProvider(miou)
                .undoListener(createUndoListenerFabric().getNotSpamListener())
                .requestCode(RequestCode.NO_SPAM_DIALOG)
                .fragmentManager(getActivity().getSupportFragmentManager())
                .build().start();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "MarkNotSpam");
        params.put("Thread", thread);
        detailedParams.put("Action", "MarkNotSpam");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    /**
     * Moves the mail to folder 500009 with the archive action code and logs it.
     */
    @Analytics
    private void archive() {
        final MoveCompleteDialogBase complereDialog = MoveCompleteDialog.newInstance(500009L,
                createEditorFactory(),
                new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(500009L));
        complereDialog.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction().add(complereDialog, "MoveCompleteDialog").commitAllowingStateLoss();

        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> detailedParams = new LinkedHashMap<>();
        String thread = String.valueOf(isThreadEnabled());
        params.put("Action", "Archive");
        params.put("Thread", thread);
        detailedParams.put("Action", "Archive");
        detailedParams.put("Thread", thread);
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            ru.pelraro.analytics.EventLogger sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    /**
     * Returns the pair's text and records whether its boolean was true. For (true, "x"),
     * evaluating returns "x" and isFlagSet becomes true.
     */
    static class OnceFlagAnalyticsProvider implements AnalyticsValueProvider<String> {

        private boolean wasTriggered;
        private Pair<Boolean, String> resultPair;

        public OnceFlagAnalyticsProvider(Pair<Boolean, String> resultPair) {
            this.resultPair = resultPair;
        }

        @Override
        public String onAnalyticsValue(String params) {
            if (resultPair.first) {
                wasTriggered = true;
            }
            return resultPair.second;
        }

        public boolean isFlagSet() {
            return this.wasTriggered;
        }
    }


    /**
     * Null until onCreate sets application.
     */
    private Context getAppContext() {
        return application;
    }

	private static final int LOAD_MESSAGE_LOADER_ID = 7;
	private static final String PREVIOUS_FOLDER_EXTRA = "previous_folder";

	/**
	 * A tap on an address bubble opens the contact screen and logs the tap.
	 */
	private class ContactClickListener implements View.OnClickListener {
		private final ContactBubbleItem contact;

		private ContactClickListener(ContactBubbleItem contact) {
			this.contact = contact;
		}

		@Override
		@Analytics
		public void onClick(View v) {
			openContactInfo(contact);
			ContextWrapper activity;
			if (isAdded()) {
				activity = getActivity();
			} else {
				activity = new AnalyticsContext();
			}
			Map<String, String> eventData = new LinkedHashMap<>();
			eventData.put("Action", "contactTap");
			if (!(activity instanceof AnalyticsContext)) {
				AnalyticsTracker.from(activity).trackEvent("Message_Action", eventData);
			}
		}
	}

	/**
	 * Fetches the content again by message id and prints it with MessagePrinter, then logs the
	 * print.
	 */
	@Analytics
	private void printMessage() {
		dataManager.requestMessageContent(getMessageId(), new CallbackHolder() {
			@Override
			protected DataManager.MessageContentCallback createCallback() {
				return new DataManager.MessageContentCallback() {
					@Override
					public void onMessageContentLoaded(MailMessageContent content) {
						new MessagePrinter(application, content).print(getActivity());
					}
				};
			}
		});
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "Print";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	/**
	 * Adds the unsubscribe dialog with its action code and logs the action.
	 */
	@Analytics
	public void unsubscribe() {
		AbstractAccessDialogFragment dialog = createUnsubscribeDialog(createEditorFactory());
		dialog.setActionCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
		getFragmentManager().beginTransaction().add(dialog, "UnsubscribeCompleteDialog").commitAllowingStateLoss();
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "Unsubscribe";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	/**
	 * When the configuration and the feature allow it, a confirmation dialog asks first, and its
	 * result UNSUBSCRIBE_MAIL runs onUnsubscribeConfirmed. Otherwise the complete dialog
	 * unsubscribes at once.
	 */
	private AbstractAccessDialogFragment createUnsubscribeDialog(EditorFactory factory) {
		if (isUnsubscribeDialogEnabled() && isUnsubscribeDialogSupported(factory)) {
			return UnsubscribeDialogs.createConfirmDialog(new EditOperationFactory(factory).createUnsubscribeOperation(),
					getConfiguration().getUnsubscribeDialogTitle(), getConfiguration().getUnsubscribeDialogMessage());
		}
		return UnsubscribeCompleteDialog.newInstance(factory);
	}

	private boolean isUnsubscribeDialogEnabled() {
		return ConfigurationLocator.from(getContext()).getConfiguration().isUnsubscribeDialogEnabled();
	}

	private boolean isUnsubscribeDialogSupported(EditorFactory factory) {
		return dataManager.isFeatureSupported(MailFeature.UNSUBSCRIBE_CONFIRMATION,
				new MailFeature.NewslettersParam[]{new MailFeature.NewslettersParam(getContext(), factory.hasNewsletters())});
	}

	/**
	 * A thread header is edited by thread id in its folder; otherwise the single message is edited
	 * by message id. Both keep the newsletter flag.
	 */
	private EditorFactory createEditorFactory() {
		if (shouldEditAsThread()) {
			EditOperationContextImpl editContext = new EditOperationContextImpl(getFolderId(), isNewsletter());
			return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, editContext);
		}
		EditOperationContextImpl editContext = new EditOperationContextImpl(isNewsletter());
		return new EditorFactory.MailsEditorFactory(new String[]{getMessageId()}, Collections.singletonList(editContext));
	}

	/**
	 * Thread editing applies to a header that is not a single message and does not hold multiple
	 * messages.
	 */
	private boolean shouldEditAsThread() {
		HeaderInfo info = this.headerInfo;
		return info != null && !info.isComparableWithMailMessage() && !info.hasMultipleMessages();
	}

	private boolean isExistingDirectory(File file) {
		return file.exists() && file.isDirectory();
	}

	/**
	 * Makes sure the save directory exists and saves the freshly loaded content through
	 * MessageSaver with the print WebView client. Its page-finished callback starts printing. A
	 * directory that cannot be created is reported.
	 */
	private void saveMessageToFile() {
		File file = DirectoryRepository.from(getAppContext()).getSaveDirectory();
		if (!isExistingDirectory(file) && !file.mkdir()) {
			LOG.w("Cant create directory " + file);
		}
		if (isExistingDirectory(file)) {
			dataManager.requestMessageContent(getMessageId(), new CallbackHolder() {
				@Override
				protected DataManager.MessageContentCallback createCallback() {
					return new DataManager.MessageContentCallback() {
						@Override
						public void onMessageContentLoaded(MailMessageContent content) {
							new MessageSaver(application, content).save(mailWebViewClient);
						}
					};
				}
			});
		} else {
			String absolutePath = file.getAbsolutePath();
			LOG.e(absolutePath + " - directory not exist");
			String text = getAppContext().getString(R.string.directory_not_exist, absolutePath);
			ErrorReporter.from(getContext()).builder().setMessage(text).error().show();
		}
	}

	private UndoListenerFabric createUndoListenerFabric() {
		return new UndoListenerMailViewFabric();
	}

	/**
	 * The single print loader uses LOAD_MESSAGE_LOADER_ID. initLoader reconnects to an existing
	 * one, while restartLoader replaces it for each print.
	 */
	private void initMailLoader() {
		getLoaderManager().initLoader(LOAD_MESSAGE_LOADER_ID, null, this);
	}

	private void restartMailLoader() {
		getLoaderManager().restartLoader(LOAD_MESSAGE_LOADER_ID, null, this);
	}

	private boolean isLoaderActive() {
		return getLoaderManager().getLoader(LOAD_MESSAGE_LOADER_ID) != null;
	}

	/**
	 * The print adapter is wrapped before the loader restarts, because onCreateLoader reads
	 * messageLoader.
	 */
	public void startPrinting(PrintDocumentAdapter printDocumentAdapter) {
		messageLoader = new MessageLoader(getActivity(), printDocumentAdapter);
		restartMailLoader();
	}

	/**
	 * More than one recipient in the loaded content.
	 */
	public boolean hasMultipleRecipients() {
		return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
	}

	// false for the special folders with these ids and for the outbox
	private boolean isActionableFolder() {
		long folderId = headerInfo.getFolderId();
		return folderId != 950L && folderId != 500002L && folderId != 500001L && folderId != -1L
				&& !MailBoxFolder.isOutbox(folderId);
	}

	@Keep
	private boolean isThreadEnabled() {
		return SettingsActivity.isThreadsEnabled(getActivity());
	}

	/**
	 * Smart reply is available and the content is marked for it.
	 */
	private boolean shouldShowSmartReply() {
		return isSmartReplyAvailable() && (messageContent != null && messageContent.isSmartReply());
	}

	/**
	 * True when the listener has already handled a smart-reply shown event, of either kind, for
	 * this message id.
	 */
	private boolean wasSmartReplyShown() {
		if(isSmartReplyAvailable() && analyticsListener != null) {
			Map<String, String> handledAnalyticsEvents = analyticsListener.getHandledAnalyticsEvents();
			return hasAnalyticsEvent(handledAnalyticsEvents, AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN) ||
					hasAnalyticsEvent(handledAnalyticsEvents, AnalyticEvent.MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN);
		}
		return false;
	}

	/**
	 * An event counts only when it is stored under its name with this message's id.
	 */
	private boolean hasAnalyticsEvent(Map<String, String> events, AnalyticEvent event) {
		String eventName = event.getName();
		return events.containsKey(eventName) && events.get(eventName).equals(headerInfo.getMailMessageId());
	}

	/**
	 * Logs whether smart replies were offered, then opens a reply with the smart-reply and
	 * new-mail parameters, and logs the reply.
	 */
	@Analytics
	public void reply() {
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		Intent it = WriteActivity.createIntent(getString(R.string.action_reply));
		it.putExtra("reply_all", false);
		it.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
		it.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
		startActivity(it);
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "Reply";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	/**
	 * Like reply, with reply_all set and the current folder passed along.
	 */
	@Analytics
	public void replyAll() {
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		Intent it = WriteActivity.createIntent(getString(R.string.action_reply));
		it.putExtra("reply_all", true);
		it.putExtra(PREVIOUS_FOLDER_EXTRA, getFolderId());
		it.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
		it.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
		startActivity(it);
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "replyAll";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	/**
	 * "stage" says whether smart replies apply, and "beenViewed" says whether they were shown.
	 */
	@Analytics
	private void trackReplyWithoutSmartReply(boolean beenSeen) {
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		events.put("stage", String.valueOf(shouldShowSmartReply()));
		events.put("beenViewed", String.valueOf(beenSeen));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("ReplyWithoutSmartReply_Action", events);
		}
	}

	/**
	 * Opens the compose screen for a forward of this header and logs it.
	 */
	@Analytics
	public void forward() {
		Intent it = WriteActivity.createIntent(getString(R.string.action_forward));
		it.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
		startActivity(it);
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "Forward";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	/**
	 * Opens the compose screen for a redirect of this header and logs it.
	 */
	@Analytics
	public void redirect() {
		Intent it = WriteActivity.createIntent(getString(R.string.action_redirect));
		it.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
		startActivity(it);
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> events = new LinkedHashMap<>();
		Map<String, String> detailedEvents = new LinkedHashMap<>();
		String action = "Redirect";
		detailedEvents.put("Action", action);
		events.put("Action", action);
		String thread = String.valueOf(isThreadEnabled());
		detailedEvents.put("Thread", thread);
		events.put("Thread", thread);
		detailedEvents.put("message_id", String.valueOf(getMessageId()));
		detailedEvents.put("account", String.valueOf(getAccount()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsSender sender = AnalyticsTracker.from(context);
			sender.trackEvent("Message_Action", events);
			sender.trackDetailedEvent("Message_Action", detailedEvents);
		}
	}

	private NewMailParameters createNewMailParameters() {
		return new NewMailParameters.Builder()
				.setHeaderInfo(getCurrentHeaderInfo())
				.build();
	}

	/**
	 * The flags describe availability, whether the replies were shown, whether one was used, and
	 * the stage.
	 */
	private SmartReplyFragmentParams buildSmartReplyParams(boolean isConsumed) {
		return new SmartReplyFragmentParams.Builder()
				.smartReplyAvailable(isSmartReplyAvailable())
				.smartReplyShown(wasSmartReplyShown())
				.consumed(isConsumed)
				.stage(shouldShowSmartReply())
				.build();
	}

	/**
	 * Handles results of dialogs and activities: resultCode 0 is Activity.RESULT_CANCELED and -1
	 * is Activity.RESULT_OK. After the switch, every result also goes to the superclass and to
	 * processResultIntent, which applies a returned category.
	 */
	@Override
	public void onRequestResult(RequestCode code, int resultCode, Intent intent) {
		if (resultCode == 0) {
			switch (code) {
				case ATTACHMENTS_ACTIVITY:
					if (intent != null && intent.getBooleanExtra("mail_deleted", false)) {
						ErrorReporter.from(getContext()).builder()
								.setMessage(R.string.unable_to_load_message).error().show();
						getActivity().onBackPressed();
					}
					break;
				case SAVE_ATTACHMENTS_TO_CLOUD:
				case SAVE_TO_CLOUD:
					if (intent != null && intent.getBooleanExtra("retry", false)) {
						retrySaveToCloud();
					}
					break;
				case ADD_CONTACT:
					executeEvent(new CheckEmailInSystemContactsEvent(this));
					break;
				case CHANGE_CATEGORY_WITH_FILTER:
					handleCategoryChange(intent, false);
					break;
				case CONTACT_INFO:
					onContactInfoClosed();
					break;
				default:
					break;
			}
		}
		if (resultCode == -1) {
			switch (code) {
				case ADD_CONTACT:
					onContactAdded();
					break;
				case CHANGE_CATEGORY_WITH_FILTER:
					handleCategoryChange(intent, true);
					break;
				case SAVE_ATTACHMENT: {
					// The picked folder completes whichever save the shared loader holds.
					String folder = intent.getStringExtra("EXT_FOLDER_FOR_SAVE");
					attachLoader.dispatchImageUrl(folder);
					break;
				}
				case UNSUBSCRIBE_MAIL:
					onUnsubscribeConfirmed();
					break;
				case CONTEXT_MENU:
					onMenuItemSelected(WebViewMenu.getResult(intent));
					break;
				case CANCEL_TRANSACTION: {
					String transactionId = intent.getStringExtra("extra_tr_id");
					dataManager.cancelAttachMoney(transactionId, null);
					break;
				}
				default:
					break;
			}
		}
		super.onRequestResult(code, resultCode, intent);
		processResultIntent(intent);
	}

    private MuteNotificationPlate plateHelper;
    private LetterView letterView;

    public long getFolderId() {
        return getCurrentHeaderInfo().getFolderId();
    }

    /**
     * The contact info parsed from the message's contact meta (see getContactInfo).
     */
    @Nullable
    private ContactInfo cachedContactInfo;

    /**
     * A new holder reporting access problems to the activity.
     */
    private AccessCallBackHolder getAccessHolder() {
        return new AccessCallBackHolder((AccessListener) getActivity(), null);
    }

    /**
     * Mails of the folders that take actions (not the outbox or the special folders) are edited
     * on the server as well.
     */
    private boolean isEditOperationEnabled() {
        return isActionableFolder();
    }

    /**
     * Saves to the cloud again what the last save tried.
     */
    private void retrySaveToCloud() {
        attachClickState.getClickListener().onClick(getView());
    }

    /**
     * The category picked with a filter; whether the filter moved the mail goes with the result
     * to processResultIntent.
     */
    private void handleCategoryChange(@Nullable Intent intent, boolean isMailMoved) {
        if (intent != null) {
            intent.putExtra("mail_moved", isMailMoved);
        }
    }

    /**
     * A result carrying a category ("transaction_cat") sets it on the mail and on the plate.
     */
    private void processResultIntent(@Nullable Intent intent) {
        if (intent != null && intent.hasExtra("transaction_cat")) {
            handleTransactionIntent(intent, intent.getBooleanExtra("mail_moved", false));
            updateCategoryPlate();
        }
    }

    /**
     * The default retry: save all attachments to the cloud again.
     */
    private class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            saveAttachesToCloud();
        }
    }

    /**
     * A missing category drops the mail's category; otherwise the category is set. Both pass on
     * whether the mail was moved.
     */
    private void handleTransactionIntent(Intent intent, boolean isMailMoved) {
        MailItemTransactionCategory transactionType = (MailItemTransactionCategory) intent.getSerializableExtra("transaction_cat");
        if (transactionType == null) {
            CommonDataManager.from(this.getContext()).dropMailCategory(getCurrentHeaderInfo().getMailMessageId(), isMailMoved);
        } else {
            CommonDataManager.from(this.getContext()).setTransactionCategory(transactionType, getCurrentHeaderInfo().getMailMessageId(), isMailMoved);
        }
    }

    /**
     * Offers a retry that repeats the last save. A host activity that takes dialog options shows
     * it; otherwise a snackbar shows it.
     */
    private void showSaveToCloudError() {
        String errorMessage = getResources().getQuantityString(R.plurals.save_to_cloud_unable_to_upload, getMessageContent().getAttachCount());
        SearchDialogOption option = new SearchDialogOption()
                .setMessage(errorMessage)
                .setAction(getString(R.string.retry), attachClickState.getClickListener())
                .setDuration(1500);
        if (getActivity() instanceof MailboxViewFragment) {
            ((MailboxViewFragment) getActivity()).onDialogOption(option);
        } else {
            SnackbarDispatcher.from(this).showSnackbar(option);
        }
    }

    private void clearFooter() {
        // The error and protected-folder views show no footer.
        messageContainer.setFooter(null);
    }

    private void setBodyText(String html) {
        // Null leaves the body empty.
        if (!isWebViewUnavailable()) {
            webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        }
    }

    private void onContactInfoClosed() {
        // The contact screen may have added the sender, so the address book is checked again.
        executeEvent(new CheckEmailInSystemContactsEvent(this));
    }

    private void onUnsubscribeConfirmed() {
        // Confirmed in the dialog of createUnsubscribeDialog: the unsubscribe itself runs now.
        getFragmentManager().beginTransaction().add(UnsubscribeCompleteDialog.newInstance(createEditorFactory()),
                "UnsubscribeCompleteDialog").commitAllowingStateLoss();
    }

    /**
     * Only the current page with content builds the footer actions: unsubscribe first, then
     * add-contact, else none. Padding and attaching the container happen in every case.
     */
    public void updateFooter() {
        if (isCurrentFragment() && getMessageContent() != null) {
            getFooterState().apply(getContext(), headerInfo.getFrom(), getContactInfo(), this, footerSections);
        }
        footerSections.setFooterPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    /**
     * Reuses one card and rebinds it to the contact and its action.
     */
    @Override
    public FooterView addFooterCard(ContactDisplay contactDisplay, View.OnClickListener onActionClickListener) {
        if (footerCard == null) {
            footerCard = new FooterView(getContext());
        }
        footerCard.bind(contactDisplay, onActionClickListener);
        return footerCard;
    }

    /**
     * Maps each address row type to the fragment's view for it.
     */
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

    /**
     * Smart replies load only for content that supports them. The result arrives in
     * onSmartRepliesLoaded.
     */
    private void loadSmartReply() {
        MailMessageContent content = getMessageContent();
        if (content != null && isSmartReplyAvailable()) {
            executeEvent(new LoadSmartReplyEvent(this, content.getId()));
        }
    }

    /**
     * Needs an activity, the FROM row and content, and then asks the plate helper for this mail.
     */
    @Override
    public boolean shouldShowMutePlate() {
        return getActivity() != null && letterView != null && messageContent != null &&
                plateHelper.shouldShow(messageContent.getId(), isNewsletter());
    }

    /**
     * Inflates the notification promo into the sender area. Closing it hides the view, resets the
     * plate and logs the close. Showing it marks it as shown and logs the view.
     */
    @Override
    public void showContactNotification() {
        View injectedFilterView = getActivity().getLayoutInflater()
                .inflate(R.layout.notification_filter_promo, contentLayout, true);
        final View v = injectedFilterView.findViewById(R.id.notification_promo_view);
        v.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Analytics
            @Override
            public void onClick(View v1) {
                v.setVisibility(View.GONE);
                plateHelper.resetPlate();

                ContextWrapper context;
                if (isAdded()) {
                    context = getActivity();
                } else {
                    context = new AnalyticsContext();
                }
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", "close");
                if (!(context instanceof AnalyticsContext)) {
                    AnalyticsTracker.from(context).sendEvent("ContactNotification_Action", params);
                }
            }
        });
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
        params.put("place", "mail");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).sendEvent("ContactNotification_View", params);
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
            AnalyticsTracker.from(context).sendEvent("MessageView_MessageWithSmartReplyOpened_Action", params);
        }
    }

    /**
     * Content exists, the feature is supported and the content is marked for smart reply.
     */
    private boolean isSmartReplyAvailable() {
        return messageContent != null
                && dataManager.isFeatureSupported(ContactsCommand.SMART_REPLY, new Context[]{getAppContext()})
                && messageContent.isSmartReply();
    }

    /**
     * Adds the replies as the SMART_REPLY footer section and reattaches the footer with its
     * padding.
     */
    @Override
    public void onSmartRepliesLoaded(List<String> smartReplies) {
        View smartReplyCard = createSmartReplyView(smartReplies);
        footerSections.addItem(smartReplyCard, FooterSections.SMART_REPLY);
        footerSections.setFooterPadding(getFooterHeight());
        messageContainer.setFooter(footerSections.getContainer());
    }

    /**
     * The replies flow in rows with the configured spacing, and a tap goes to onSmartReplyClicked.
     */
    private View createSmartReplyView(List<String> smartReplies) {
        View smartReplyCard = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        SmartReplyView smartReplyView = (SmartReplyView) smartReplyCard.findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        smartReplyView.setLayoutManager(layoutManager);
        smartReplyView.setAdapter(new AdapterListener(smartReplies, this));
        int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        smartReplyView.addItemDecoration(new SmartReplyItemDecoration(horizontalSpace, verticalSpace));
        return smartReplyCard;
    }

    /**
     * Opens a reply-all with the chosen text and marks the smart reply as used, then logs the
     * click.
     */
    @Analytics
    @Override
    public void onSmartReplyClicked(String smartReplyText) {
        NewMailParameters params = new NewMailParameters.Builder().setHeaderInfo(getCurrentHeaderInfo()).setText(smartReplyText).build();
        Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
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
            AnalyticsTracker.from(context).sendEvent("MessageView_SmartReplyClicked_Action", params1);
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

    /**
     * The ad view exists before the first banner binding.
     */
    private void initAdView() {
        adContainerHolder = new DfpBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    /**
     * Only a DFP banner is used. Its parameters load first, and then bindDfpBanner binds it.
     */
    private void showBanners(@NonNull BannersContent bannersContent) {
        AdvertisingBanner dfp = findDfpBanner(bannersContent);
        if (dfp != null) {
            executeEvent(new LoadAdsParametersEvent(this, dfp));
        }
    }

    /**
     * Only the MESSAGE location is searched. Each banner's providers are stepped through with
     * moveToNext, and the banner returned is positioned on its DFP provider.
     */
    @Nullable
    private AdvertisingBanner findDfpBanner(@NonNull BannersContent bannersContent) {
        if (bannersContent.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner banner : bannersContent.getBanners()) {
                while (banner.moveToNext()) {
                    if (banner.getCurrentProvider().getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Binds once: it adds the ad container to the footer, creates the binder for the provider
     * type, binds it with the request headers and registers its scroll listener.
     */
    private void bindDfpBanner(@NonNull AdvertisingParameters parameters, @NonNull AdvertisingBanner banner) {
        if (!hasBannerBinder()) {
            footerSections.addItem(adContainerHolder.getContainer(), FooterSections.DFP_AD_BAR);
            adapter = banner.getCurrentProvider().getType().getBinderFactory().createReadEmailBannerBinder(getContext(), banner);
            adapter.setAdvertisingParameters(parameters);
            adapter.bind(applyRequestHeaders(ContentAdapter.RequestParams.forAdView(adContainerHolder.getAdView())
                    .withFooter(footerSections)));
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new BannerScrollListener(adapter.getFooterCallback()));
            footerSections.setFooterPadding(getFooterHeight());
        }
    }

    /**
     * Adds each stored header with all its values to the request.
     */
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
     * Unsubscribe wins over add-contact.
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
        return !isAdded() || webView == null;
    }

    private boolean isCurrentFragment() {
        return getCurrentFragment() == this;
    }

    private MailViewFragment getCurrentFragment() {
        return isAdded() ? ((MailViewHost) getActivity()).getActiveMailViewFragment() : null;
    }

    /**
     * The state is stored before apply runs, so a state that moves on from inside apply, as
     * LOADED_CONTENT_OK does to RENDERED, ends on the later one.
     */
    protected void applyState(State state) {
        LOG.d("Apply state " + state + " this = " + this);
        this.state = state;
        state.apply(this);
    }

    private Map<String, String> getMessageIdParams() {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", headerInfo.getMailMessageId());
        return params;
    }

    /**
     * The current state decides whether the new one applies now or waits for onResume.
     */
    private void applyPendingState(State pendingState) {
        state.applyPendingState(this, pendingState);
    }

    /**
     * Shows the top banner when there is one and the screen allows it; otherwise it hides the ad
     * block. The view is then logged unless the banner is hidden.
     */
    @Analytics
    private void loadBannerAds() {
        if (topBanners != null && shouldShowBanners(topBanners)) {
            showBanner(topBanners, new TopAdListener());
        } else {
            readAdBlock.setVisibility(View.GONE);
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
        int hidden = analyticsProvider.isBannerHidden() ? 1 : 0;
        if (!(context instanceof AnalyticsContext) && hidden == 0) {
            AnalyticsTracker.from(context).sendEvent("ads_readmsg_View", params);
        }
    }

    /**
     * Shows the bottom banner when there is content and the screen allows it.
     */
    private void loadFallbackAds() {
        if (bottomBannersContent != null && shouldShowBanners(bottomBannersContent)) {
            showBanner(bottomBannersContent, new AdAdapterListener());
        }
    }

    /**
     * The room left under the footer: fab size, twice the reply margin and the bottom padding. For
     * example, 56 + 2 × 16 + 8 = 96.
     */
    private int getFooterHeight() {
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2
                + getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    public void requestAds() {
        dataManager.getAdsManager().markScreenVisited(AdsManager.Screen.READ_EMAIL);
    }

    private boolean shouldShowBanners(BannersContent content) {
        return dataManager.getAdsManager().shouldShowOnScreen(AdsManager.Screen.READ_EMAIL, content);
    }

    /**
     * Only the first banner of the content is loaded.
     */
    private void showBanner(BannersContent content, ReadEmailAdAdapter.Listener listener) {
        Iterator<AdvertisingBanner> iterator = content.getBanners().iterator();
        if (iterator.hasNext()) {
            AdvertisingBanner banner = iterator.next();
            bannerLoader.createLoader(getActivity(), banner, listener, content.getLocation().getType()).load();
        }
    }

    private void showAttachMoney(Collection<AttachMoney> attachMoney) {
        setMoneyAttachments(attachMoney);
        refreshAttachmentsList();
    }

    /**
     * Visible only on the current page with the ad block shown.
     */
    private Boolean isBannerVisible() {
        return isCurrentFragment() && readAdBlock.getVisibility() == View.VISIBLE;
    }

    Pair<Boolean, String> getImageLoaderState() {
        return new Pair<>(showImages, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory
                .from(PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    /**
     * Puts the body into the WebView and then runs the steps that depend on it: images,
     * smart-reply analytics, loading, showing the content, footer, ads and headers. Nothing
     * happens once the WebView is gone.
     */
    private void setMessageContent(final String html) {
        if (isWebViewUnavailable()) {
            return;
        }
        LOG.d("Setting message content to the WebView");
        webView.clearCache(true);
        webView.clearHistory();
        webView.setTag(headerInfo.getMailMessageId());
        // The HTML provider is added as a JavaScript interface. Its load error is posted to the
        // main thread and handled by onAmpLoadingError.
        injectHtml(webView, messageContent, new MessageHtmlProvider(messageContent), new PresenterContract.LoadingErrorListener() {
            @Override
            public void onLoadingError() {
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
        requestAds();
        loadBannerAds();
        loadFallbackAds();
        // The mail's DFP banner is asked for with the request headers kept so far.
        setAdHeaders(headers);
        ContentShownNotifier.notifyShown(this);
    }

    /**
     * Stops the AMP page, restores the configured mixed content mode, turns AMP off and renders
     * the formatted HTML instead, then logs the failure.
     */
    @Analytics
    private void onAmpLoadingError() {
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
            AnalyticsTracker.from(context).sendEvent("AMP_Loading_Error", params);
        }
    }

    /**
     * Mixed content is always allowed or never allowed, as the configuration says.
     */
    private int getMixedContentMode() {
        return getConfiguration().isMixedContentAllowed() ?
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
    }

    /**
     * Stores the headers and requests the Google ads for the sender, or for "" without content.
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

    /**
     * Only the hit types 5 and 8 pass.
     */
    private static boolean isFinalState(int newState) {
        return newState == 5 || newState == 8;
    }

	private void onTopBannerAction(BannersAdapter.BannerHolder holder) {
		onBannerAction(holder, AdLocation.Type.MSG_BODY);
	}

	/**
	 * A tap on a banner row: the banner it shows (its view's tag) counts as clicked.
	 */
	private void onBannerAction(BannersAdapter.BannerHolder holder, AdLocation.Type type) {
		Object item = holder.itemView.getTag();
		if (item instanceof BannersAdapter.BannerItem) {
			showAd((BannersAdapter.BannerItem) item, type);
		}
	}

	/**
	 * Listener for the top banner: taps count for the body location, the banner fills the read-ad
	 * block, and its rect provider is registered at TOP_AD_BLOCK.
	 */
	private class TopAdListener implements ReadEmailAdAdapter.Listener {

		@Override
		public ItemActionListener<BannersAdapter.BaseHolder, ItemAction> getActionListener() {
			return new ItemActionListener<BannersAdapter.BaseHolder, ItemAction>() {
				@Override
				public void onAction(BannersAdapter.BaseHolder holder, ItemAction descriptor) {
					onTopBannerAction((BannersAdapter.BannerHolder) holder);
				}
			};
		}

		@Override
		public boolean isHostAdded() {
			return isAdded();
		}

		@Override
		public void onAdapterReady(AdBannerAdapter adapter) {
			scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new BannerRectProvider(getContext(), AdLocation.Type.MSG_BODY, adapter));
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			readAdBlock.removeAllViews();
			ViewGroup.LayoutParams layoutParams = createLayoutParams();
			holder.contentView.setLayoutParams(layoutParams);
			readAdBlock.addView(holder.contentView);
			readAdBlock.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBannerRemoved() {
			readAdBlock.removeAllViews();
		}

		private ViewGroup.LayoutParams createLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onBindBanner(ReadEmailAdAdapter.BannerType type, BannersAdapter.BannerHolder holder) {
		}
	}

	/**
	 * Listener for the bottom banner: it fills the BOTTOM_AD_BAR footer section, default banners
	 * get the top divider, big banners get a transparent background, and removal drops the
	 * section.
	 */
	private class AdAdapterListener implements ReadEmailAdAdapter.Listener {
		private final int bottomPadding;

		AdAdapterListener() {
			bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);
		}

		@Override
		public ItemActionListener<BannersAdapter.BaseHolder, ItemAction> getActionListener() {
			return new ItemActionListener<BannersAdapter.BaseHolder, ItemAction>() {
				@Override
				public void onAction(BannersAdapter.BaseHolder holder, ItemAction descriptor) {
					onBannerAction((BannersAdapter.BannerHolder) holder, AdLocation.Type.MESSAGEBELOW);
				}
			};
		}

		@Override
		public boolean isHostAdded() {
			return isAdded();
		}

		@Override
		public void onAdapterReady(AdBannerAdapter adapter) {
			scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new BottomAdPlacement(getContext(), AdLocation.Type.MESSAGEBELOW, adapter));
		}

		@Override
		public void onBindBanner(ReadEmailAdAdapter.BannerType type, BannersAdapter.BannerHolder holder) {
			if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				((MailsBannerView) holder.contentView.findViewById(R.id.item_view_base_internal)).setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
				holder.contentView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			}
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			FooterSections test = FooterSections.BOTTOM_AD_BAR;
			footerSections.addItem(holder.contentView, test);
			footerSections.setFooterPadding(getFooterHeight());
		}

		@Override
		public void onBannerRemoved() {
			footerSections.removeItem(FooterSections.BOTTOM_AD_BAR);
		}
	}

	/**
	 * Loads the address bubbles for one row. The result first updates the FROM trust state and
	 * then fills the row.
	 */
	private static class LoadAddressesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.ViewListCallback> {
		private final LetterViewType mLetterViewType;
		private final String mAddresses;

		private LoadAddressesEvent(MailViewFragment fragment, LetterViewType letterViewType, String addresses) {
			super(fragment);
			mLetterViewType = letterViewType;
			mAddresses = addresses;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().loadAddresses(mAddresses, this);
		}

		@NonNull
		@Override
		protected DataManager.ViewListCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.ViewListCallback() {
				@Override
				public void onItems(List<ContactBubble> items) {
					fragment.updateFromState(mLetterViewType, items);
					fragment.fillLetterView(mLetterViewType, items);
				}
			};
		}
	}

	/**
	 * Changes the mute state of an address, then refreshes the header. A mute also marks the mail
	 * for the mute plate and shows the plates.
	 */
	private static class ChangeAddressMuteStateEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CompletedCallback> {
		private final String mAddress;
		private final boolean mNeedMute;

		private ChangeAddressMuteStateEvent(MailViewFragment fragment, String address, boolean needMute) {
			super(fragment);
			mAddress = address;
			mNeedMute = needMute;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().changeAddressMuteState(mAddress, mNeedMute, this);
		}

		@NonNull
		@Override
		protected DataManager.CompletedCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.CompletedCallback() {

				@Override
				public void onCompleted() {
					fragment.refreshHeader();
					// A mail whose sender is muted may show the mute notification plate.
					if (mNeedMute) {
						fragment.plateHelper.mute(fragment.getMessageId());
						fragment.platesManager.showPlates(fragment);
					}
				}
			};
		}
	}

	/**
	 * Loads the advertising parameters and binds the DFP banner, but only while the fragment is
	 * attached.
	 */
	private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AdvertisingParamsCallback> {
		private final AdvertisingBanner mContent;

		LoadAdsParametersEvent(MailViewFragment fragment, AdvertisingBanner content) {
			super(fragment);
			mContent = content;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().loadAdvertisingParams(this);
		}

		@NonNull
		@Override
		protected DataManager.AdvertisingParamsCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.AdvertisingParamsCallback() {
				@Override
				public void onLoaded(AdvertisingParameters parameters) {
					if (fragment.isAdded()) {
						fragment.bindDfpBanner(parameters, mContent);
					}
				}
			};
		}
	}

	/**
	 * The second step of the AMP path: it loads the iframe.html asset and renders it with the AMP
	 * body exposed through AmpBodyJsBridge. An empty result stops here.
	 */
	private static class PrepareAMPContentEvent extends FragmentAccessEvent<MailViewFragment, DataManager.EmailsCallback> {
		private static final long serialVersionUID = 6166348488755681452L;
		private final String mAmpBody;

		PrepareAMPContentEvent(@NonNull MailViewFragment fragment, String ampBody) {
			super(fragment);
			mAmpBody = ampBody;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			List<String> data = new ArrayList<>();
			data.add("iframe.html");
			getDataManagerOrThrow().loadAssetScripts(data, this);
		}

		@NonNull
		@Override
		protected DataManager.EmailsCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.EmailsCallback() {
				@Override
				public void onLoaded(List<String> result) {
					if (result == null || result.isEmpty()) {
						return;
					}
					// The bridge and mixed content mode are set before setMessageContent, because a
					// JavaScript interface added to a WebView is only visible to pages loaded
					// after it.
					AmpBodyJsBridge extension = new AmpBodyJsBridge(mAmpBody);
					fragment.webView.addJavascriptInterface(extension, "AmpBodyJsBridge");
					fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
					fragment.setMessageContent(result.get(0));
				}
			};
		}
	}

	/**
	 * Reloads the money attachments of one mail by its row id.
	 */
	private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AttachMoneyCallback> {
		private static final long serialVersionUID = -6897607395798989237L;
		private final Integer mId;

		protected UpdateAttachMoneyEvent(MailViewFragment fragment, Integer mailMessageId) {
			super(fragment);
			mId = mailMessageId;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().loadAttachMoney(mId, this);
		}

		@NonNull
		@Override
		protected DataManager.AttachMoneyCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.AttachMoneyCallback() {
				@Override
				public void onLoaded(List<AttachMoney> objects) {
					// All loaded items are passed on. A null or
					// empty result and onEmpty both leave the current state unchanged.
					if (objects != null && !objects.isEmpty()) {
						fragment.showAttachMoney(objects);
					}
				}

				@Override
				public void onEmpty() {
				}
			};
		}
	}
    private AttachAdapter mAttachAdapter;
    private RecyclerView mRecyclerView;
    private MailViewFragment.AttachLoader attachActionHolder = attachLoader;

    private LetterView letterView2;

    /**
     * What to do with a downloaded file: nothing, share it, or open it.
     */
    private enum ActionOnAttach {
        NONE {
            @Override
            Intent perform(AttachOpener attachOpener, File file) {
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachOpener attachOpener, File file) {
                return attachOpener.createShareIntent(file);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachOpener attachOpener, File file) {
                return attachOpener.createOpenIntent(file);
            }
        };

        abstract Intent perform(AttachOpener attachOpener, File file);
    }


    /**
     * Saves one attachment and then runs the action with the attachment's MIME type. getFirstFile
     * takes the single saved file, so the result must not be empty.
     */
    private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -1956297044501022950L;
        private ActionOnAttach mAction = ActionOnAttach.NONE;
        private String mMimeType;

        public SaveAttachEvent(MailViewFragment handler,
                               AttachInformation attachData,
                               String mailId,
                               String accountName,
                               String savePath) {
            super(handler, Collections.singletonList(attachData), mailId, accountName, savePath);
            mMimeType = attachData.getContentType();
        }

        public void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        public void onSuccessComplete(@NonNull MailViewFragment target, String savePath, Map<String, File> result) {
            File file = getFirstFile(result);
            AttachOpener attachOpener = new AttachOpener(target.getActivity(), mMimeType);
            target.startIntentSafely(mAction.perform(attachOpener, file));
        }

        private File getFirstFile(Map<String, File> result) {
            return result.values().iterator().next();
        }
    }

    /**
     * The fragment's load states. Each one applies its view changes; the lifecycle hooks default
     * to the shared behaviour below unless a state overrides them.
     */
    public enum State {

        INITIALIZATION_STARTED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        INITIALIZATION_FINISHED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderView();
            }

            // After the shared hook, the message is requested only when no state is pending and no
            // content has arrived yet, and the actions follow the header.
            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.requestMessage(false);
                    fragment.setActionsEnabled(fragment.headerInfo.isComparableWithMailMessage());
                }
            }
        },
        /**
         * A failed initialization ignores every lifecycle hook and only logs.
         */
        INITIALIZATION_ERROR {
            @Override
            public void onViewCreated(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onViewCreated");
            }

            @Override
            public void onPause(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onPause");
            }

            @Override
            public void onResume(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onResume");
            }

            @Override
            public void applyPendingState(MailViewFragment fragment, State state) {
                LOG.d("INITIALIZATION_ERROR, applyPendingState");
            }

            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOADING_CONTENT {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderView();
                fragment.showLoadingAttachments();
            }
        },
        /**
         * Renders the loaded content: it drops content for another message, warns about DKIM,
         * binds everything, checks the address book, opens the message in the controller, enables
         * the details toggle, loads smart replies, applies the mutations and shows the plates,
         * then moves to RENDERED.
         */
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadingAttachments();
                if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                    fragment.messageContent = null;
                }
                if (fragment.hasDkimWarning()) {
                    fragment.showUnverifiedWarning();
                }
                fragment.hideProtectedFolderView();
                fragment.onMessageLoaded();
                fragment.updateFooter();
                fragment.runAccessEvent(new CheckEmailInSystemContactsEvent(fragment), new SingleDetach.True());
                fragment.readMailController.openMessage(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                ru.pelraro.ui.fragments.mailbox.mutation.MutationApplier.apply(constructMutations(fragment));
                // After the category plate's update, which clears the notice container it shares.
                fragment.platesManager.showPlates(fragment);
                fragment.applyState(RENDERED);
            }

            @NonNull
            List<ru.pelraro.ui.fragments.mailbox.mutation.Mutation> constructMutations(final MailViewFragment fragment) {
                return Arrays.asList(
                        new ru.pelraro.ui.fragments.mailbox.mutation.HeaderMutation(1000, fragment),
                        new ru.pelraro.ui.fragments.mailbox.mutation.AttachMutation(1000, fragment),
                        new ru.pelraro.ui.fragments.mailbox.mutation.ContentMutation(1000, fragment),
                        new ru.pelraro.ui.fragments.mailbox.mutation.FooterMutation(1000, fragment),
                        new ru.pelraro.ui.fragments.mailbox.mutation.BannerMutation(999, fragment),
                        new ru.pelraro.ui.fragments.mailbox.mutation.ToolbarMutation(998, fragment)
                );
            }
        },
        RENDERED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOAD_ERROR {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadingError(fragment.isLoadingFinished);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderStub();
            }
        };

        /**
         * Shared resume hook: it checks the folder password, wires the toolbar, resumes the
         * WebView when content exists, and resumes reading.
         */
        public void onResume(MailViewFragment fragment) {
            fragment.requestFolderPasswordCheck();
            fragment.setupToolbar();
            if (fragment.messageContent != null) {
                fragment.webView.onResume();
            }
            fragment.readMailController.resumeReading();
        }

        /**
         * Shared view hook: it loads the header, observes money attachments, re-renders content
         * kept from before (after resume) and clears a read notification.
         */
        public void onViewCreated(MailViewFragment fragment) {
            fragment.requestHeaderInfo();
            fragment.dataManager.addObserver(fragment.moneyAttachObserver);
            if (fragment.messageContent != null) {
                fragment.applyPendingState(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfRead();
        }

        public void onPause(MailViewFragment fragment) {
            fragment.webView.onPause();
        }

        /**
         * Applies at once when resumed, otherwise stores the state for onResume.
         */
        public void applyPendingState(MailViewFragment fragment, State state) {
            if (fragment.isResumed()) {
                fragment.applyState(state);
            } else {
                fragment.pendingState = state;
            }
        }

        abstract void apply(MailViewFragment fragment);
    }

    /**
     * Checks only the folder access. A not-ready data manager is rethrown; any other access
     * failure defers ACCESS_DENIED and completes the event.
     */
    private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, ContentPlaceholder> {

        private final long mFolderId;

        protected FolderPasswordCheck(MailViewFragment handler, long folderId) {
            super(handler);
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            try {
                new AccessCheckedBuilder<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
                        .withoutPinAccessCheck()
                        .withoutAuthorizedAccessCheck()
                        .withFolderAccessCheck(mFolderId)
                        .performChecks();
                onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException e) {
                throw e;
            } catch (AccessibilityException e) {
                getOwnerOrThrow().applyPendingState(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @Override
        @NonNull
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment mailViewFragment) {
            return new ContentPlaceholder();
        }
    }

    /**
     * Fetches the message-location banners for the given participants, skipping the pin, data
     * manager, authorization and folder checks. On success it shows the banners while the owner is
     * attached; errors are ignored.
     */
    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, ContentPlaceholder> implements AdsManager.LoadListener {

        private static final long serialVersionUID = -3633705376646411478L;
        private final String mParticipants;

        LoadGoogleAdsEvent(MailViewFragment handler, String participants) {
            super(handler);
            mParticipants = participants;
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            BannersAdvertisingContentInfo bannersAdvertisingContentInfo = new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.MESSAGE)).withParticipants(mParticipants);
            getDataManagerOrThrow()
                    .getAdsManager()
                    .createFetchCommand(bannersAdvertisingContentInfo)
                    .setListener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .execute();
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment mailViewFragment) {
            return new ContentPlaceholder();
        }

        @Override
        public void onSuccess(AdvertisingContent<?> content) {
            final MailViewFragment mailViewFragment = getOwner();
            if (mailViewFragment != null && mailViewFragment.isAdded()) {
                mailViewFragment.showBanners((BannersContent) content);
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Asks whether the sender is enabled in the contacts, and completes at once without content. A
     * changed answer rebuilds the footer.
     */
    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.BooleanCallback> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            MailViewFragment mailViewFragment = getOwnerOrThrow();
            if (mailViewFragment.getMessageContent() != null) {
                getDataManagerOrThrow().loadEnabledFlag(mailViewFragment.getMessageContent().getFrom(), this);
            } else {
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected DataManager.BooleanCallback getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.BooleanCallback() {
                @Override
                public void onResult(boolean value) {
                    if (fragment.contactAdded != value) {
                        fragment.contactAdded = value;
                        fragment.updateFooter();
                    }
                }
            };


        }
    }

    /**
     * After the storage permission check, it saves the message to a file.
     */
    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, ContentPlaceholder> {

        protected SaveAsPdfEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            super.access(callBack);
            getOwnerOrThrow().saveMessageToFile();
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment owner) {
            return new ContentPlaceholder();
        }
    }

    /**
     * After the storage permission check, it opens the folder-only browser, whose result returns
     * as SAVE_ATTACHMENT.
     */
    private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, ContentPlaceholder> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            super.access(callBack);
            MailViewFragment fragment = getOwnerOrThrow();

            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT.id());
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment owner) {
            return new ContentPlaceholder();
        }
    }

    /**
     * Shows the attachment's action dialog. Item labels and actions share indexes: save, save to,
     * share, open in, and save to cloud when the cloud is supported for all and the item is an
     * Attach.
     */
    private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, ContentPlaceholder> {

        private static final long serialVersionUID = -3284947406300668210L;
        private final AttachInformation mAttachInformation;

        ShowAttachDialogEvent(MailViewFragment owner, AttachInformation attach) {
            super(owner);
            mAttachInformation = attach;
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            String[] items = buildDialogItems(getOwnerOrThrow(), getDataManagerOrThrow());
            Runnable[] actions = buildDialogActions(getOwnerOrThrow());

            DialogBuilder bldr = new DialogBuilder(getOwnerOrThrow().getActivity());
            bldr.setTitle(mAttachInformation.getFullName());
            bldr.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actions[which].run();
                }
            });
            bldr.show();
            onEventComplete();
        }

        private String[] buildDialogItems(
                MailViewFragment fragment,
                DataManager dataManager) {
            List<String> menuItems = new ArrayList<>(Arrays.asList(
                    fragment.getString(R.string.save),
                    fragment.getString(R.string.save_to),
                    fragment.getString(R.string.share_title),
                    fragment.getString(R.string.open_in_title)
            ));
            if (ProductFlavor.isCloudSupported() && dataManager.isFeatureSupportedForAll(ContactsCommand.CLOUD_SAVE) && mAttachInformation instanceof Attach) {
                menuItems.add(fragment.getResources().getQuantityString(R.plurals.save_attachments_to_cloud, 1));
            }
            return menuItems.toArray(new String[menuItems.size()]);
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment owner) {
            return new ContentPlaceholder();
        }

        private Runnable[] buildDialogActions(final MailViewFragment fragment) {
            return new Runnable[]{
                    new Runnable() {
                        @Override
                        public void run() {
                            DirectoryRepository repository = DirectoryRepository.from(fragment.getContext());
                            File directory = repository.getSaveDirectory();
                            String savePath = directory.getAbsolutePath();
                            fragment.executeEvent(new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.accountEmail, savePath));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            fragment.attachActionHolder.setAttachSource(mAttachInformation);
                            fragment.openFileBrowser();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            SaveAttachEvent saveAttachEvent = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                            saveAttachEvent.setAction(ActionOnAttach.SHARE);
                            fragment.executeEvent(saveAttachEvent);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            SaveAttachEvent saveAttachEvent = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                            saveAttachEvent.setAction(ActionOnAttach.OPEN);
                            fragment.executeEvent(saveAttachEvent);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            fragment.saveAttachToCloud((Attach) mAttachInformation);
                        }
                    }
            };
        }
    }
	private CheckableImageView checkableImageView;
	private int scrollPosition;
	private ViewGroup containerView;
	private Collection<AttachMoney> moneyAttachments = new ArrayList<>();
	private boolean contentLoaded = false;

	/**
	 * Builds fragments with their arguments. Folder 500000 gets MailViewHeaderFragment; every
	 * other folder, or a null header, gets MailViewFragment.
	 */
	private static final class FragmentFactory {

		private static MailViewFragment createFragment(HeaderInfo headerInfo) {
			return createFragment(headerInfo, false);
		}

		private static MailViewFragment createFragment(HeaderInfo headerInfo, boolean isPrimaryFragment) {
			Bundle args = new Bundle();
			args.putParcelable("extra_mail_header_info", headerInfo);
			args.putBoolean("extra_is_primary_fragment", isPrimaryFragment);
			MailViewFragment fragment = instantiateFragment(headerInfo);
			fragment.setArguments(args);
			return fragment;
		}

		private static MailViewFragment instantiateFragment(HeaderInfo headerInfo) {
			if (headerInfo != null && headerInfo.getFolderId() == 500000L) {
				return new MailViewHeaderFragment();
			}
			return new MailViewFragment();
		}
	}

	/**
	 * The print client: links load in place, a finished page starts printing, and print_logo.png
	 * is served from the assets (null when the fragment is gone or the asset fails).
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static class MailWebViewClient extends WebViewClient {

		private final WeakReference<MailViewFragment> fragmentRef;

		private MailWebViewClient(MailViewFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LOG.d("PdfPrintWebViewClient onPageFinished");
			MailViewFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.startPrinting(view.createPrintDocumentAdapter());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
			if (url.endsWith("print_logo.png")) {
				WebResourceResponse response = null;
				try {
					Context context = getContextFromFragment();
					if (context != null) {
						InputStream open = context.getAssets().open("print_logo.png");
						response = new WebResourceResponse("image/*", "UTF-8", open);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return response;
			}
			return super.shouldInterceptRequest(view, url);
		}

		private Context getContextFromFragment() {
			MailViewFragment fragment = fragmentRef.get();
			return fragment == null ? null : fragment.getAppContext();
		}

		public void clearFragmentReference() {
			fragmentRef.clear();
		}
	}

	/**
	 * Scroll thresholds for analytics. The scroll event fires once the scroll reaches the page
	 * height. The smart-reply event fires once the scroll reaches the height minus the distance
	 * from the footer's end to the card's centre: height 2700, footer 300 and centre 140 give
	 * 2540.
	 */
	enum ScrollAnalyticEvent {

		MESSAGE_VIEW_SCROLL {
			@Override
			public void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment) {
				if (fragment.analyticsListener != null && fragment.isGreaterOrEqual(yOffset, referenceOffset)) {
					fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, fragment.getMessageIdParams());
				}
			}
		},

		MESSAGE_VIEW_SMART_REPLY_SHOWN {

			@Override
			public void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment) {
				boolean shouldSendEvent = fragment.analyticsListener != null &&
						fragment.isSmartReplyAvailable() && isSmartReplyVisible(yOffset, referenceOffset, fragment);
				if (shouldSendEvent) {
					AnalyticEvent event = fragment.shouldShowSmartReply()
							? AnalyticEvent.MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN
							: AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN;
					fragment.analyticsListener.onAnalyticsEvent(event, fragment.getMessageIdParams());
				}
			}

			private boolean isSmartReplyVisible(int yOffset, int referenceOffset, MailViewFragment fragment) {
				return fragment.isGreaterOrEqual(yOffset, getSmartReplyOffset(referenceOffset, fragment));
			}

			private int getSmartReplyOffset(int referenceOffset, MailViewFragment fragment) {
				return referenceOffset - (fragment.footerSections.getContainer().getHeight() - fragment.getSmartReplyCenterY());
			}
		};

		public abstract void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment);
	}

	/**
	 * Loads a message with its banners in the formatted HTML and AMP forms. Results go to the
	 * owner through MailViewCallback, or to an empty listener, and only after access was granted.
	 */
	@LogConfig(logLevel = Level.D, logTag = "GetMessageEvent")
	public static class GetMessageEvent
			extends TransitionAccessEvent<BaseMailboxFragment, MailViewCallback, DataManager.MessageBannersCallback> {

		private static final Log LOG = Log.getLog(GetMessageEvent.class);

		private static final long serialVersionUID = 9074578488588399815L;
		private final HeaderInfo mHeaderInfo;
		private final boolean mShowPasswordDialog;

		public GetMessageEvent(BaseMailboxFragment owner, final HeaderInfo message, boolean showPasswordDialog) {
			super(owner);
			mHeaderInfo = message;
			mShowPasswordDialog = showPasswordDialog;
		}

		@Override
		public void access(AccessCallBackHolder accessManager) throws AccessibilityException {
			getDataManagerOrThrow().loadMessageBanners(accessManager, mHeaderInfo, RequestInitiator.MANUAL, this,
					SelectMailContent.ContentType.FORMATTED_HTML,
					SelectMailContent.ContentType.AMP);
			// The request went out past the access checks, so its results are this event's to hand on.
			setLogicallyComplete(true);
			handleAction(new OnGetMessageStartedPending());
		}

		@Override
		public MailViewCallback getFragmentAsInterface(Fragment fragment) {
			// Owners that are not a MailViewCallback get a listener that drops every callback.
			return fragment instanceof MailViewCallback ? (MailViewCallback) fragment : new EmptyContentListener();
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
			// With the dialog flag, the superclass handles the denial; without it, the owner goes
			// to the access-denied state.
			if (mShowPasswordDialog) {
				super.onFolderAccessDenied(accessCallBack, folder);
			} else {
				handleAction(new OnFolderAccessDeniedPending());
				setLogicallyComplete(true);
			}
		}

		private class OnGetMessageStartedPending implements SerializableRunnable {
			private static final long serialVersionUID = 2237817037150862987L;

			@Override
			public void run() {
				MailViewCallback mailViewCallback = getFragmentAsInterface(getOwner());
				mailViewCallback.onLoadingStarted();
			}
		}

		private class OnGetMessageSuccessPending implements SerializableRunnable {
			private static final long serialVersionUID = -4970961458129144187L;
			private transient MailCommand<?, ?> cmd;
			private final MailMessageContent mMailMessageContent;
			@Nullable
			private final BannersContent mTopBannersContent;
			@Nullable
			private final BannersContent mBottomBannersContent;

			OnGetMessageSuccessPending(@Nullable BannersContent topBanners, @Nullable BannersContent bottomBannersContent,
									   final MailMessageContent mailMessageContent) {
				mMailMessageContent = mailMessageContent;
				mTopBannersContent = topBanners;
				mBottomBannersContent = bottomBannersContent;
			}

			@Override
			public void run() {
				MailViewCallback mailViewCallback = getFragmentAsInterface(getOwner());
				CommonDataManager dm = getDataManager();
				ConfigurationLocator locator = Locator.from(getAppContext()).locate(ConfigurationLocator.class);
				// The top banners pass only with a data manager, the top banner enabled in the
				// configuration and ads on. The bottom banners need ads on.
				final BannersContent topBanners = (dm != null && locator.getConfiguration().isTopBannerEnabled() &&
						BaseSettingsActivity.isAdsEnabled(getAppContext())) ? mTopBannersContent : null;
				final BannersContent bottomBannersContent = BaseSettingsActivity.isAdsEnabled(getAppContext()) ?
						mBottomBannersContent : null;
				mailViewCallback.onContentLoaded(mMailMessageContent, topBanners, bottomBannersContent);
				onEventComplete();
			}
		}

		private class OnGetMessageErrorPending implements SerializableRunnable {
			private static final long serialVersionUID = -4970961458129144187L;
			private boolean mIsRetryPossible;

			OnGetMessageErrorPending(boolean isTransitionPossible) {
				mIsRetryPossible = isTransitionPossible;
			}

			@Override
			public void run() {
				MailViewCallback mailViewCallback = getFragmentAsInterface(getOwner());
				mailViewCallback.onLoadError(mIsRetryPossible);
				onEventComplete();
			}
		}

		private class OnFolderAccessDeniedPending implements SerializableRunnable {
			private static final long serialVersionUID = 2828645178678382091L;

			@Override
			public void run() {
				getFragmentAsInterface(getOwner()).onAccessDenied();
			}
		}

		@Override
		public void handle(DataManager.ValueCallback2<DataManager.MessageBannersCallback> valueCallback) {
			valueCallback.onValue(createContentCallback());
		}

		@NonNull
		@Override
		protected DataManager.MessageBannersCallback getCallHandler(@NonNull BaseMailboxFragment fragment) {
			return createContentCallback();
		}

		private DataManager.MessageBannersCallback createContentCallback() {
			return new DataManager.MessageBannersCallback() {
				@Override
				public void onLoaded(MailMessageContent content, BannersContent top, BannersContent bottom) {
					// Results that arrive before the access checks passed are dropped.
					if (isLogicallyComplete()) {
						handleAction(new OnGetMessageSuccessPending(top, bottom, content));
					}
				}

				@Override
				public void onFailed(boolean isRetry) {
					if (isLogicallyComplete()) {
						handleAction(new OnGetMessageErrorPending(isRetry));
					}
				}

			};
		}

		public HeaderInfo getHeaderInfo() {
			return mHeaderInfo;
		}

		@Override
		public boolean onCancelled() {
			return true;
		}
	}
}
