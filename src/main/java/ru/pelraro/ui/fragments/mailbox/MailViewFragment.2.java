package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import ru.pelraro.analytics.Evaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.category.CategoryResolver;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ThreadModeProvider;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.MainActivityHost;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.mailbox.DfpBannerHolder;
import ru.pelraro.ui.fragments.mailbox.callbacks.PlatesListener;
import ru.pelraro.ui.fragments.mailbox.category.CategoryTypeAnalytics;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.category.ChangeCategoryDialog;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartPlate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptPlate;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.uikit.scroll.behavior.ScrollController;
import ru.pelraro.uikit.scroll.behavior.ScrollHost;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ActivityUtils;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener,
        AttachAdapter.onAttachClickListener, ContentAdapter.onHTMLUrlLongClickListener,
        LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions, PlatesListener,
        ImagePresenterView, FooterVisibilityProvider, ExpandableFooterContainer.MailViewCallback, MailViewObserver,
        MailViewClient, BubblePopupWindow.Callback {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private boolean contactAdded = false;
    private boolean isPendingUpdate;

    private ReadMailController readMailController;

    private ViewStateHolder actionHandler;

    private CommonDataManager dataManager;

    private MessageLoader accountProvider;

    private MenuVisibilityListener menuVisibilityListener;

    private ReceiptPlate receiptPlate;
    private AbandonedCartPlate abandonedCartPlate;

    private FinesViewDelegate finesPlate;


    private MobilesPaymentViewDelegate mobilePaymentPlate;

    private HeaderInfo headerInfo;

    @Nullable
    private MailMessageContent messageContent;

    private CheckableImageView checkableImage;
    private CheckableImageView flagButton;

    private Collection<AttachCloudStock> attachCloudStocks;

    private Collection<AttachMoney> attachMoneyList = new ArrayList<AttachMoney>();
    private View attachContainer;

    private RecyclerView recyclerView;
    private AttachAdapter attachAdapter;
    private ViewGroup actionsContainer;

    private FooterView attachPresenter;
    private ContentHolder contentHolder;
    private DfpBannerHolder adContainerHolder;
    private ExpandableFooterContainer<FooterSections> footerSections;

    private class ChangeCategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Reports the scroll position to analytics only when a listener is set. For example, container
     * Y 300 and dy 40 give 340, measured against the container's maximum.
     */
    private class ContentScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            if (analyticsEventListener != null) {
                int scrollY = messageContainer.getScrollContainerY() + dy;
                int maxScrollContainerY = container.getMaxScrollContainerY();
                trackScrollPosition(scrollY, maxScrollContainerY);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                sendOptionsMenuView();
            }
        }

        /**
         * Same attached-only rule as the other analytics senders: a detached fragment sends
         * nothing.
         */
        @Analytics
        private void sendOptionsMenuView() {
            ContextWrapper analyticsContext;
            if (isAdded()) {
                analyticsContext = getActivity();
            } else {
                analyticsContext = new AnalyticsContext();
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsTracker.from(analyticsContext).trackEvent("Message_OptionMenu_View", params);
            }
        }
    }

    /**
     * Forwards every scroll to the banner holder whatever the offsets, and reports LISTENING each
     * time.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private DfpBannerHolder.ScrollCallback callback;

        BannerScrollListener(@NonNull DfpBannerHolder.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            callback.onScroll();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Keeps the way the next image is loaded: from the message body or from an attachment.
     */
    private class ImageLoadController {
        private ImageLoadStrategy strategy;

        void setSource(String source) {
            strategy = new BodyImageStrategy(source);
        }

        void setSource(AttachInformation information) {
            strategy = new AttachImageStrategy(information);
        }

        void load(String baseUrl) {
            if (strategy != null) {
                strategy.load(baseUrl);
            }
        }
    }

    private class BodyImageStrategy implements ImageLoadStrategy {
        private final String source;

        public BodyImageStrategy(String source) {
            this.source = source;
        }

        @Override
        public void load(String baseUrl) {
            // The image address is the base URL with "/attach.png" appended. For example, base "x"
            // gives "x/attach.png".
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, source, baseUrl + "/attach.png"));
        }
    }

    private interface ImageLoadStrategy {
        void load(String baseUrl);
    }

    /**
     * Evaluates to "banner" for any input. The error flag is the inverse of the flag passed in.
     */
    static class BannerEvaluator implements Evaluator<String> {
        private final boolean isError;

        BannerEvaluator(Boolean isValid) {
            isError = !isValid;
        }

        public boolean isError() {
            return isError;
        }

        @Override
        public String evaluate(String value) {
            return "banner";
        }
    }

    /**
     * Clicks save all attachments to the cloud by default. setAttach switches them to opening that
     * one attachment, and reset switches back.
     */
    private class AttachClickHandler {
        private final View.OnClickListener defaultListener = new SaveToCloudClickListener();
        private View.OnClickListener listener = defaultListener;

        View.OnClickListener getListener() {
            return listener;
        }

        void reset() {
            listener = defaultListener;
        }

        void setAttach(Attach attach) {
            listener = new AttachClickListener(attach);
        }
    }

    private class AttachClickListener implements View.OnClickListener {
        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View view) {
            // A listener built with a null attachment ignores clicks.
            if (attach != null) {
                openAttach(attach);
            }
        }
    }

    private class SaveToCloudClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            saveAttachesToCloud();
        }
    }

    /**
     * Passes only the vertical offset to the scroll controller.
     */
    public static class ScrollHostListener implements ScrollRegistry.OnScrollListener {
        private final ScrollController controller;

        public ScrollHostListener(Context context, ScrollHost host) {
            controller = new ScrollController(context, host);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            controller.onScroll(dy);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private final class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clicks that arrive after the fragment has left its activity are ignored.
            if (getActivity() != null) {
                onActionButtonClicked();
            }
        }
    }

    /**
     * Runs only while the fragment is visible and expects headerInfo to be set by then. Each call
     * also resumes the body load.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isVisible()) {
            readMailController.resumeBodyLoad();

            LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());

            long folderId = headerInfo.getFolderId();
            // Despite its name, this holds whether the message's folder is the outbox. Outbox
            // messages lose spam, archive, redirect and move.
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

            // When archiving is allowed, one of delete or archive is pushed into the overflow
            // menu, chosen by the folder setting. That item must still be in the menu here,
            // because findItem's result is used without a null check.
            if (!dataManager.isAccountTypeAllowed() || isInBox) {
                menu.removeItem(R.id.toolbar_mailview_action_archive);
            } else {
                int id;
                if (dataManager.isSettingsEnabledForFolder()) {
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

            // Save-to-cloud stays only when the message has attachments, and its title is
            // pluralized by their count. If the content has not loaded yet, the item keeps its
            // default title.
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

            // With mute available, isPendingUpdate picks which of the pair is shown: true leaves
            // only unmute, false leaves only mute.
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

            // Enabling comes after every removal so it only touches items that remain. Removed
            // items give null from findItem and are skipped.
            MenuPreparer helper = new MenuPreparer(getAppContext());
            helper.prepare(menu);
            setMenuItemsEnabled(menu);
        }
    }

    /**
     * The dots menu entry depends on the resolved category. NO_CATEGORY checks the uncategorized
     * view types, and every other type checks the categorized ones.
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

    private boolean isCategoryFeatureAvailable() {
        return dataManager.isFeatureSupported(ContactsCommand.CATEGORY_FEATURE,
                new ContactsCommand.FolderArgs(getContext(), getHeaderInfo2().getFolderId()));
    }

    /**
     * Unlike the dots check, only METATHREAD and TRANSACTION use the categorized view types here.
     * Any other type other than NO_CATEGORY yields false.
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
     * Never null: an empty string stands in while no header is loaded.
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

    /**
     * Holds one folder id from the header, or none while no header is loaded.
     */
    public long[] getFolderIds() {
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    /**
     * Never null; an empty string is returned while no header is loaded.
     */
    @Keep
    @NonNull
    public String getAccount() {
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    public boolean isDataLoaded() {
        return ampEnabled;
    }

    private ScrollHost getContainerHost(Activity activity) {
        return ActivityUtils.getHost(activity, MainActivityHost.class).getScrollHost();
    }

    /**
     * Until the message content is loaded, every message action left in the menu is shown but
     * disabled.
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

    private void setMenuItemEnabled(Menu menu, int id, boolean isEnabled) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(isEnabled);
        }
    }

    /**
     * True for missing content or fewer than two attachments. For example, a message with one
     * attachment hides "save all" and "share all".
     */
    private boolean hasFewAttachments() {
        return messageContent == null
                || messageContent.getAttachCount() < 2;
    }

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

            // Marks the result as cancelled before going back, so the caller never sees a success
            // result from the up button.
            case android.R.id.home:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
                return true;

            // On SDK 28 and later, saving as PDF goes through the print flow. Older versions post
            // a SaveAsPdfEvent instead.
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
     * The dialog is shown even when no analytics event is sent.
     */
    @Analytics
    private void showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType viewType) {
        ChangeCategoryDialog changeCategoryDialog = ChangeCategoryDialog.newInstance(getHeaderInfo2(), getAppContext(), viewType);
        changeCategoryDialog.setTarget(this, RequestCode.CHANGE_CATEGORY);
        changeCategoryDialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");

        // The event is sent only while the fragment is attached to an activity. A detached
        // fragment gets an AnalyticsContext, which the check below rejects.
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("click"));
        ThreadModeProvider threadModeProvider = new ThreadModeProvider(getContext());
        params.put("metathreads", String.valueOf(threadModeProvider.evaluate("")));
        boolean isError = threadModeProvider.isError();
        CategoryTypeAnalytics categoryTypeAnalytics = new CategoryTypeAnalytics(getCategoryViewModel());
        params.put("type", String.valueOf(categoryTypeAnalytics.evaluate("")));
        // Errors from both evaluators accumulate. One failing evaluator is enough to drop the
        // event.
        isError |= categoryTypeAnalytics.isError();
        params.put("view_type", String.valueOf(viewType));

        if (!(analyticsContext instanceof AnalyticsContext) && !isError) {
            AnalyticsTracker.from(analyticsContext).trackEvent("AddCategoryAlert_Action", params);
        }
    }

    private boolean isChangeCategoryDialogShown() {
        View dialog = attachmentsContainer.findViewWithTag("CHANGE_CATEGORY_DLG");
        return dialog != null && dialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds or removes the category plate at the top of attachmentsContainer for the current
     * category type. Any type outside METATHREAD, TRANSACTION and NO_CATEGORY throws.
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
                        bindCategoryView(getOrCreateChangeCategoryView(), categoryViewModel.getIcon(), categoryViewModel.getIconTintColor(),
                                categoryViewModel.getName(), false, false, Color.BLACK, R.drawable.ic_arrow_down,
                                getResources().getColor(R.color.select_category_plate_icon));
                    } else {
                        // This clears every child of attachmentsContainer, not only the plate.
                        attachmentsContainer.removeAllViews();
                    }
                    break;
                case NO_CATEGORY:
                    show = categoryChangeBehavior.getUncategorizedViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
                    if (show) {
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
            // The alert-view event fires only when the plate is shown and the category differs
            // from the last one seen. This avoids re-sending it on every refresh.
            if (show && !categoryViewModel.equals(this.categoryViewModel)) {
                sendCategoryAlertView();
            }
            // The last model is remembered even when the plate is hidden, so a later show of the
            // same category sends no event.
            this.categoryViewModel = categoryViewModel;
        }
    }

    /**
     * Resolved anew on each call from the current header, so successive calls may return unequal
     * models.
     */
    public CategoryViewModel getCategoryViewModel() {
        return CategoryResolver.resolve(getHeaderInfo2(), getAppContext());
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
        params.put("metathreads", String.valueOf(threadModeProvider.evaluate("")));
        boolean isError = threadModeProvider.isError();
        CategoryTypeAnalytics categoryTypeAnalytics = new CategoryTypeAnalytics(getCategoryViewModel());
        params.put("type", String.valueOf(categoryTypeAnalytics.evaluate("")));
        isError |= categoryTypeAnalytics.isError();

        if (!(analyticsContext instanceof AnalyticsContext) && !isError) {
            AnalyticsTracker.from(analyticsContext).trackEvent("AddCategoryAlert_View", params);
        }
    }

    /**
     * The plate is found again through its tag, so repeated updates reuse one view. A new view is
     * inserted at index 0 so it sits above the container's other children.
     */
    private View getOrCreateChangeCategoryView() {
        View changeCategoryView = attachmentsContainer.findViewWithTag("CHANGE_CATEGORY_DLG");
        if (changeCategoryView == null) {
            // Inflated without attaching, so the parent's layout params apply; addView below
            // attaches it at the chosen index.
            changeCategoryView = LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachmentsContainer, false);
            changeCategoryView.setTag("CHANGE_CATEGORY_DLG");
            attachmentsContainer.addView(changeCategoryView, 0);
        }
        return changeCategoryView;
    }
}
