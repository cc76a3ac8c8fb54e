package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.dialogs.ActionDialog;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdsHost;
import ru.pelraro.ui.fragments.adapter.AttachThumbnails;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.MessageItemsAdapter;
import ru.pelraro.ui.fragments.mailbox.actions.MessageActionsListener;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.ui.fragments.utils.FragmentUtils;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactBubbleItem;
import ru.pelraro.uikit.dialog.alert.DialogBuilder;
import ru.pelraro.uikit.toolbar.scroll.MailViewEventListener;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachmentsAdapter.Listener,
        MessageItemsAdapter.AdapterListener, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions,
        MessageActionsListener, ImagePresenterView, FooterVisibilityProvider, MailViewHost.MailViewCallback,
        MailViewObserver, MailViewClient, BubblePopupWindow.BubbleActionListener {

    private View fromDividerView;
    private CheckableImageView checkableImage;

    private MailViewEventListener scrollStateChecker;

    private MailApplication application;

    private MailPresenter menuVisibilityListener;
    private FragmentUtils fragmentUtils;
    private boolean contactAdded = false;
    private String accountEmail;

    private HeaderInfo headerInfo;

    @Nullable
    private MailMessageContent messageContent;
    private RecyclerView recyclerView;
    private ViewController viewController;
    private ContentAdapter contentAdapter;

    private class CategoryPlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeCategory(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback listener) {
            adapterListener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer scrollView, int currentY, int maxY) {
            // Returning LISTENING keeps this listener registered, so every scroll notifies the
            // footer callback.
            adapterListener.onContentScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class ContactLongClickListener implements View.OnLongClickListener {

        private final ContactBubbleItem bubbleItem;

        private ContactLongClickListener(ContactBubbleItem bubbleItem) {
            this.bubbleItem = bubbleItem;
        }

        @Override
        @Analytics
        public boolean onLongClick(View v) {
            showBubblePopup(v, bubbleItem);
            // Analytics fire only while the fragment is added. Otherwise a placeholder context is
            // used and the instanceof check below skips logging. The popup is shown either way.
            Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
            Map<String, String> bannerParams = new LinkedHashMap<>();
            bannerParams.put("Action", String.valueOf("contactLongTap"));
            if (!(context instanceof ru.pelraro.analytics.AnalyticsContext)) {
                ru.pelraro.analytics.EventLogger analyticsTracker = ru.pelraro.analytics.AnalyticsTracker.from(context);
                analyticsTracker.logEvent("Message_Action", bannerParams);
            }
            // Returning true consumes the long press so the contact's click listener does not also
            // fire.
            return true;
        }
    }

    private class AttachLoader {
        private SaveTarget loader;

        void setBodyImageUrl(String bodyImage) {
            loader = new LoadBodyImageCallback(bodyImage);
        }

        void setAttachSource(AttachInformation attach) {
            loader = new SaveAttachCallback(attach);
        }

        void dispatchImageUrl(String url) {
            if (loader != null) {
                loader.onImageUrl(url);
            }
        }
    }

    private class SaveAttachCallback implements SaveTarget {
        private final AttachInformation attachInfo;

        SaveAttachCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onImageUrl(String loadedToFilePathFromServer) {
            // Reads messageContent when the saved path arrives, not when the callback was built,
            // so the content must be loaded by then; the event carries the id current at that
            // moment.
            dispatchEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, loadedToFilePathFromServer));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {
        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String loadedToFilePathFromServer) {
            // The loaded path is treated as a directory and the file name is appended, e.g.
            // "/cache/x" becomes "/cache/x/attach.png".
            dispatchEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, loadedToFilePathFromServer + "/attach.png"));
        }
    }

    private class BannerRectProvider extends BannerLayout {
        BannerRectProvider(Context context, AdLocation.Type bannerType, AdsHost fragmentDependency) {
            super(context, bannerType, fragmentDependency);
        }

        // Banner rect follows the bottom of the actions container, clamped to the visible container height.
        @Override
        void calculateBannerRect(BannersAdapter.BannerHolder holder, RectF destination) {
            // Both edges are clamped to 0..container height. With height 800, bottom 300 and item
            // 100, the rect spans 200..300. With bottom 900, both edges clamp to 800 and the rect
            // collapses to zero height. With bottom 50, the top clamps to 0.
            int max = messageContainer.getHeight();
            destination.set(actionsContainer.getLeft(), Math.max(0, Math.min(actionsContainer.getBottom() - holder.itemView.getHeight(), max)), actionsContainer.getRight(), Math.max(0, Math.min(actionsContainer.getBottom(), max)));
        }
    }

    static class BannerAnalyticsProvider implements ru.pelraro.analytics.BannerAnalyticsParams<String> {

        private final boolean adsDisabled;

        BannerAnalyticsProvider(Boolean showAdd) {
            // Unboxes showAdd, so passing null throws NullPointerException.
            adsDisabled = !showAdd;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String bannerKey(String rawKey) {
            // Every raw key maps to the same "banner" key.
            return "banner";
        }
    }

    private class AttachClickHolder {
        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        /**
         * Starts on the default listener; resetClickListener restores that same instance rather
         * than creating a new one.
         */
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

    private final class FlagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks arriving after the fragment is detached are ignored.
            if (getActivity() != null) {
                toggleFlagged();
            }
        }
    }

    private void setFlagChecked(boolean checked) {
        checkableImage.setChecked(checked);
        // Re-enables the image as well as setting it, so any disabled state is cleared on every
        // update.
        checkableImage.setEnabled(true);
    }

    @Override
    public void onActionModeStarted() {
        updateHeaderPadding(true);
    }

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        String subject = getMessageContent().getSubject();
        // An empty or null subject is replaced by the placeholder string before the loader is
        // built.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(aol.mail.login.app.R.string.mailbox_mailmessage_empty_subject);
        }
        return new ru.pelraro.util.content.MessageContentLoader(getAppContext(), accountProvider, subject);
    }

    public void reportSubjectLoaded(Loader<String> loader, String subject) {
        // Destroying the loader by id stops it from redelivering, so the report is shown once per
        // load.
        getLoaderManager().destroyLoader(loader.getId());
        ru.pelraro.util.reporter.ErrorReporter.from(getContext())
                .builder()
                .message(subject)
                .important()
                .show();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        bannerLoader.onSaveState();
        super.onSaveInstanceState(outState);
        // These keys form the saved-state contract; renaming one drops that value on restore.
        outState.putSerializable("selected_attach", selectedAttachInfo);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putParcelable("extra_image_loader_state", actionHandler.saveState());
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

    public boolean isReady() {
        // Ready requires both loaded content and a state other than INITIALIZATION_ERROR.
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    protected View getPlateView() {
        return fromDividerView;
    }

    protected LetterView getHeaderLetterView() {
        return headerLetterView;
    }

    protected LetterView getBodyLetterView() {
        return letterView;
    }

    protected LetterView getFooterLetterView() {
        return footerLetterView;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getDividerView() {
        return skeletonView;
    }

    protected View getSeparatorView() {
        return loadingView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder webViewMenu = new WebViewMenu.Builder();
            String extra = getHitExtra();
            int type = getHitType();
            // Order matters. A hit that yields an email wins over the link and image checks, an
            // anchor with a full web URL wins over the image check, and any other hit shows no
            // menu at all.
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

    @Nullable
    private int getHitType() {
        WebView.HitTestResult result = webView.getHitTestResult();
        // A missing hit result maps to 0, which is WebView.HitTestResult.UNKNOWN_TYPE, so none of
        // the menu checks that require a known type will pass.
        return result != null ? result.getType() : 0;
    }

    private void showContextMenu(WebViewMenu.Builder webViewMenu) {
        ActionDialog menuDialog = webViewMenu.build();
        // The request code routes the chosen item back to this fragment.
        menuDialog.setTarget(this, RequestCode.CONTEXT_MENU);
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

    private void addImageMenuItems(WebViewMenu.Builder webViewMenu, String extra, String linkUrl, int type) {
        // Image hits get the link items first, then the image items, all keyed to the same URL.
        addLinkMenuItems(webViewMenu, linkUrl, type);
        webViewMenu.setHeader(extra);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_save, aol.mail.login.app.R.string.action_image_save, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_save_as, aol.mail.login.app.R.string.action_image_save_as, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_share, aol.mail.login.app.R.string.action_image_share, linkUrl, type);
        webViewMenu.addItem(aol.mail.login.app.R.id.action_image_open, aol.mail.login.app.R.string.action_image_open, linkUrl, type);
    }

    private static boolean hasHitExtra(String extra, int type) {
        // Despite the name, this is true only when an email can be extracted from the hit.
        return extractEmail(extra, type) != null;
    }

    private static boolean isWebUrlLink(String extra, int type) {
        // Requires an anchor hit and a whole-string WEB_URL match; a URL embedded in longer text
        // does not qualify.
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE && Patterns.WEB_URL.matcher(extra).matches();
    }

    private void openAttachGallery(AttachInformation clickedItem, int position) {
        // Casts assume the list uses a LinearLayoutManager; the visible range is handed to the
        // gallery.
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

        // The no-animation flag and overridePendingTransition(0, 0) both suppress the system
        // transition.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION;
        intent.setFlags(flags);

        getActivity().overridePendingTransition(0, 0);

        startActivityForResult(intent, RequestCode.ATTACHMENTS_ACTIVITY);
    }

    private AttachPagerAdapter.AttachHolder buildAttachHolder(int position, AttachInformation clickedItem) {
        return new AttachPagerAdapter.AttachHolder(clickedItem, findPreviewInfo(clickedItem, position), true);
    }

    private AttachmentGalleryActivity.PreviewInfo findPreviewInfo(AttachInformation clickedItem, int position) {
        // Falls back to no preview when the holder is not laid out or the item shows no thumbnail.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(position);
        View view = holder == null ? null : holder.itemView;
        return view != null && AttachThumbnails.hasThumbnail(view, clickedItem) ? buildPreviewInfo(view) : null;
    }

    private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(View view) {
        AttachmentGalleryActivity.PreviewInfo info = new AttachmentGalleryActivity.PreviewInfo();
        ImageView thumbnail = (ImageView) view.findViewById(aol.mail.login.app.R.id.attachment_thumbnail);

        int[] location = new int[2];
        // startX and startY are window coordinates. left..bottom is the locally visible part, so a
        // 100px thumbnail half scrolled off the top gives top 50 and bottom 100.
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
        // The button has no action beyond dismissing the dialog.
        dialogBuilder.setPositiveButton(aol.mail.login.app.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    public static boolean hasEnoughSpace(String folderId, AttachInformation clickedItem, Context context) {
        File folder = DirectoryRepository.from(context).getDirectory(folderId);
        // The directory is created if absent; a null directory or a failed mkdirs reports no
        // space.
        if (folder != null && (folder.exists() || folder.mkdirs())) {
            long freeSpace = StorageUtils.getFreeSpace(folder);
            // Strict comparison: a 10 MB file with exactly 10 MB free returns false.
            return clickedItem.getFileSizeInBytes() < freeSpace;
        }
        return false;
    }

    public void markAsReadIfNew() {
        // Only new messages dispatch; a message already read is left untouched.
        if (headerInfo.isNew()) {
            setFlagChecked(false);
            dispatchEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void resetAttachClickListener() {
        if (contentAdapter != null) {
            contentAdapter.getAttachListener().reset();
        }
    }

    public void toggleFlagged() {
        // Decides from headerInfo as currently held, so the chosen operation is the opposite of
        // the last known flag state.
        if (headerInfo.isFlagged()) {
            unflag();
        } else {
            flag();
        }
    }

    public void toggleRead() {
        // A new message is marked read, any other message unread, based on the headerInfo
        // currently held.
        if (headerInfo.isNew()) {
            markRead();
        } else {
            markUnread();
        }
    }

    @Analytics
    private void markUnread() {
        // The mark is dispatched before the analytics check, so it happens even when the fragment
        // is detached and nothing is logged. The same holds for markRead, unflag and flag.
        dispatchEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        // The short event carries only Action and Thread; the detailed event also carries
        // message_id and account. Keep the two maps in step when adding keys.
        performanceParams.put("Action", String.valueOf("MarkUnread"));
        analyticsParams.put("Action", String.valueOf("MarkUnread"));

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
        dispatchEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", String.valueOf("MarkRead"));
        analyticsParams.put("Action", String.valueOf("MarkRead"));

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
        dispatchEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", String.valueOf("MarkUnflag"));
        analyticsParams.put("Action", String.valueOf("MarkUnflag"));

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
        dispatchEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
        Context context = isAdded() ? getActivity() : new ru.pelraro.analytics.AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        Map<String, String> performanceParams = new LinkedHashMap<>();

        performanceParams.put("Action", String.valueOf("MarkFlag"));
        analyticsParams.put("Action", String.valueOf("MarkFlag"));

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

    private View createBubbleView(ContactBubbleItem bubbleItem) {
        // Inflating with a null root drops the layout params declared on the layout's root
        // element.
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
        loader.forAccount(bubbleItem.getAccount()).loadAvatar(avatar, bubbleItem.getEmail(), getActivity());
        return bubble;
    }

    private void openContactInfo(ContactBubbleItem bubbleItem) {
        ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(bubbleItem.getEmail(), bubbleItem.getAccount(), bubbleItem.getName(), bubbleItem.isMuted());
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("contactInfo", contactInfo);
        startActivityForResult(intent, RequestCode.CONTACT_INFO);
    }

    private void showBubblePopup(View anchorView, ContactBubbleItem bubbleItem) {
        BubblePopupWindow popup = new BubblePopupWindow(getActivity(), bubbleItem, this);
        // Zero offsets place the popup directly below the anchor.
        popup.showAsDropDown(anchorView, 0, 0);
    }

    public static class MarkMessageEvent extends FragmentAccessEvent<BaseMailboxFragment, DataManager.CompletedCallback> {

        /**
         * Events are serializable; keep this value fixed so serialized instances stay compatible.
         */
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
                    .withCallbackHolder(this)
                    .withAccessCallBack(holder))
                    .mark(mMarkMethod);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull BaseMailboxFragment fragment) {
            // The completion result is ignored.
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            // Returning false reports that cancellation is not handled here.
            return false;
        }
    }
}
