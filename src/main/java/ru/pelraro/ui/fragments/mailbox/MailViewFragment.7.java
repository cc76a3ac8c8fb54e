package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.impl.MarkNoSpamRequest;
import ru.pelraro.logic.content.impl.MoveToTrashRequest;
import ru.pelraro.logic.content.impl.RemoveFromTrashRequest;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachIntentFactory;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialogBase;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.BannerCallback;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.FooterAdapter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.utils.FragmentUtils;
import ru.pelraro.ui.fragments.view.BubbleItem;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter2;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
    MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.OnAttachClickListener,
    AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions,
    MailViewActions.Listener, ImagePresenterView, MailViewCallback,
        ExpandableFooterContainer.FooterVisibilityProvider, MailViewObserver, MailViewClient,
        BubblePopupWindow.ContactActionListener {

    private TextView titleView;
    private FinesViewDelegate finesPlate;
    @Nullable
    private MailMessageContent messageContent;
    private int attachCount;
    private boolean contactAdded = false;
    private HeaderInfo headerInfo;

    private CheckableImageView checkableImage;
    private MenuVisibilityListener menuVisibilityListener;
    private FragmentUtils fragmentUtils;
    private DfpBannerHolder adContainerHolder;
    private PendingImageSave pendingImageSave = new PendingImageSave();

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Plate taps open the category dialog with the PLATE view type.
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Widget holding Google DFP banner and container for it
     */
    private static class DfpBannerHolder {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        DfpBannerHolder(@NonNull Context context,
                        @NonNull PublisherAdView adView) {
            this.adView = adView;

            // Inflating with a null root gives a container with no parent, so the caller can
            // attach it anywhere.
            container = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            // The ad fills the container's width and takes its own height.
            adView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // adView must not already have a parent; adding a view that has one throws
            // IllegalStateException.
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    private class BottomAdPlacement extends BannerLayout {

        BottomAdPlacement(Context context,
                          AdLocation.Type type,
                          BannerCallback adCallback) {
            super(context, type, adCallback);
        }

        @Override
        void onBannerLayout(BannersAdapter.BannerViewHolder bannerHolder, RectF sectionBounds) {
            // The banner's bounds are computed from its item view by the footer sections and
            // written into sectionBounds.
            footerSections.computeBounds(bannerHolder.itemView, sectionBounds);
        }
    }

    /**
     * A callback that ignores every load event.
     */
    private static class EmptyContentListener implements MailViewCallback {

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onProgressChanged(boolean show) {
        }

        @Override
        public void onContentLoaded(MailMessageContent messageContent,
                      @Nullable BannersContent topBanner,
                      @Nullable BannersContent bottomBanner) {
        }

        @Override
        public void onLoadFailed() {
        }
    }


    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private FooterAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull FooterAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container,
                                        int hPx,
                                        int vPx) {
            adapterListener.onContentScrolled();
            // Returning LISTENING keeps this listener registered, so every scroll reaches the
            // footer callback.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class SaveAttachCallback implements AttachSaveCallback {

        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String imageUrl) {
            // continue saving attach
            executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, imageUrl));
        }
    }

    private class LoadBodyImageCallback implements AttachSaveCallback {

        private final String imageUrl;

        public LoadBodyImageCallback(String bodyImageUrl) {
            imageUrl = bodyImageUrl;
        }

        @Override
        public void onImageUrl(String savePath) {
            // A fixed file name is appended to the chosen directory, so "/dir" becomes
            // "/dir/attach.png". Saving again into the same directory targets the same file.
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, savePath + "/attach.png"));
        }
    }

    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {
        private static final long serialVersionUID = 858991321681457914L;

        /**
         * This defaults to NONE. openImage and shareImage set OPEN or SHARE before executing the
         * event.
         */
        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment page, String bodyImageUrl, String filePath) {
            // The account name is read from the page when the event is built, so header info must
            // already be available at that point.
            super(page, page.getHeaderInfo2().getAccountName(), bodyImageUrl, filePath);
        }

        void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        void onSuccess(MailViewFragment page, String bodyImageUrl, File image) {
            AttachIntentFactory intentFactory = new AttachIntentFactory(page.getActivity(), "image/*");
            // The intent comes from the chosen action. A null intent is ignored by
            // startIntentSafely.
            Intent intent = mAction.perform(intentFactory, image);
            page.startIntentSafely(intent);
        }
    }

    private void saveImageAs(String url) {
        // The URL is stored before the file browser opens, so it can be paired with the path that
        // comes back later.
        pendingImageSave.setBodyImageUrl(url);
        openFileBrowser();
    }

    private void openFileBrowser() {
        executeEvent(new OpenFileBrowserEvent(this));
    }

    private void startIntentSafely(Intent intent) {
        // A null intent does nothing. If no app can handle the intent, or the app is refused
        // access, an error message is shown instead of the exception escaping.
        if (intent != null) try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException err) {
            ErrorReporter2.from(getContext()).error().message(R.string.application_unavailable_to_open_this_file).show();
        }
    }

    private void openImage(String url) {
        // Open, share and plain save all use the same attach.png in the attach directory, so each
        // load writes over the previous image.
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
        new ClipboardCopy(
                R.string.clipboard_label_url, url, R.string.copied_to_clipboard_toast_url
        ).copy(getActivity());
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

    private static boolean isWebUrl(String link, int type) {
        // All three must hold: a non-null link, a final state for type, and a full match (not a
        // partial find) against the platform web-URL pattern.
        return link != null && isFinalState(type) && Patterns.WEB_URL.matcher(link).matches();
    }

    @Nullable
    private static String extractEmail(String link, int type) {
        // When type is 4, the link is returned unchanged as the address.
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
        new ClipboardCopy(
                R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email
        ).copy(getActivity());
    }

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

    @Override
    public void findMailsFrom(String email) {
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Analytics
    @Override
    public void onContactMuteChanged(String address, boolean isMuted) {
        executeEvent(new ChangeAddressMuteStateEvent(this, address, isMuted));
        // Analytics are only sent while the fragment is attached; when detached, a bare
        // AnalyticsContext stands in and the instanceof check below drops the event. The mute
        // request itself is always executed first.
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", "menu");
        params.put("mute", String.valueOf(isMuted));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).logEvent("ContactNotification_Action", params);
        }
    }

    @Analytics
    private void muteFromDots(@Nullable String address, boolean isMuted) {
        // A null or empty address skips the mute request but not the analytics below, so a "dots"
        // event can be logged without any state change.
        if (!TextUtils.isEmpty(address)) {
            executeEvent(new ChangeAddressMuteStateEvent(this, address, isMuted));
        }

        // Same attached-only rule as onContactMuteChanged. Here the event is logged even when the
        // address was empty and no mute request was sent.
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", "dots");
        params.put("mute", String.valueOf(isMuted));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).logEvent("ContactNotification_Action", params);
        }
    }

    /**
     * Returns true only for the ids handled here; any other item returns false and is left to the
     * caller.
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
                // No action is set, so the event keeps ActionOnAttach.NONE and the image is only
                // stored, not opened or shared.
                final File file = new File(DirectoryRepository.from(getAppContext()).getAttachDir(), "attach.png");
                executeEvent(new LoadBodyImageEvent(MailViewFragment.this, item.getExtra(), file.getAbsolutePath()));
                return true;
            case R.id.action_image_save_as:
                saveImageAs(item.getExtra());
                return true;
            case R.id.action_email_send:
                // The three email actions pass extractEmail's result on as is, and that result may
                // be null.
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
     * Each tag must match the one used when the dialog was added, for example
     * "FOLDER_SELECTION_DIALOG" in moveToFolder, "MarkSpam" in markSpam and "MoveCompleteDialog"
     * in archive. A renamed tag leaves that dialog on screen.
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

    private void removeFragmentByTag(String tag) {
        // Looking up the fragment manager only while added means a detached fragment removes
        // nothing.
        final Fragment dialog = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if(dialog != null) {
            // commitAllowingStateLoss lets dialogs be cleared even after the activity has saved
            // its state.
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
            // The removal runs right away, so a later findFragmentByTag or add with the same tag
            // no longer sees the old dialog.
            getFragmentManager().executePendingTransactions();
        }
    }

    @Analytics
    public void moveToFolder() {
        // The dialog is added under "FOLDER_SELECTION_DIALOG", which clearDialogs removes.
        // headerInfo must be non-null here.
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
        // Only the detailed event carries the message id and account; both maps keep insertion
        // order.
        detailedParams.put("message_id", String.valueOf(getMessageId()));
        detailedParams.put("account", String.valueOf(getAccount()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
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
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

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
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    @Analytics
    private void markSpam() {
        final CheckSenderInAddressBookCompleteDialog complereDialog = CheckSenderInAddressBookCompleteDialog.newInstance(
                createEditorFactory(), isEditOperationEnabled(), new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(950L));
        complereDialog.setRequestCode(RequestCode.SPAM_DIALOG);
        // Added under "MarkSpam", which clearDialogs removes.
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
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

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
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    @Analytics
    private void archive() {
        final MoveCompleteDialogBase complereDialog = MoveCompleteDialog.newInstance(500009L,
                createEditorFactory(),
                new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(500009L));
        complereDialog.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        // Added under "MoveCompleteDialog", which clearDialogs removes.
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
            AnalyticsSender sender = AnalyticsTracker.from(analyticsContext);
            sender.logEvent("Message_Action", params);
            sender.logDetailedEvent("Message_Action", detailedParams);
        }
    }

    static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {

        private final boolean adsDisabled;

        /**
         * hasAds is unboxed here, so passing null throws a NullPointerException.
         */
        BannerAnalyticsProvider(Boolean hasAds) {
            adsDisabled = !hasAds;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String onAnalyticsValue(String key) {
            // The same value is returned for every key.
            return "banner";
        }
    }

    /**
     * The flag latches: it becomes true on the first lookup where resultPair.first is true and is
     * never reset. Every lookup returns resultPair.second.
     */
    static class OnceFlagAnalyticsProvider implements BannerAnalyticsParams<String> {

        private boolean wasTriggered;
        private Pair<Boolean, String> resultPair;

        public OnceFlagAnalyticsProvider(Pair<Boolean, String> resultPair) {
            this.resultPair = resultPair;
        }

        @Override
        public String onAnalyticsValue(String key) {
            // resultPair.first is unboxed, so it must not be null.
            if (resultPair.first) {
                wasTriggered = true;
            }
            return resultPair.second;
        }

        public boolean isFlagSet() {
            return wasTriggered;
        }
    }


    private Context getAppContext() {
        return application;
    }

    private class ContactLongClickListener implements View.OnLongClickListener {

        private final BubbleItem bubbleItem;

        private ContactLongClickListener(BubbleItem bubbleItem) {
            this.bubbleItem = bubbleItem;
        }

        @Analytics
        @Override
        public boolean onLongClick(View v) {
            showBubblePopup(v, bubbleItem);
            // Same attached-only analytics rule as the message actions: the popup always shows,
            // but the event is logged only while attached.
            final ContextWrapper ctx = isAdded() ? getActivity() : new AnalyticsContext();
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "contactLongTap");
            if (!(ctx instanceof AnalyticsContext)) {
                AnalyticsTracker.from(ctx).logEvent("Message_Action", params);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
