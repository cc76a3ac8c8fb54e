package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ToggleButton;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.mailbox.content.ContentListener;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactBubble;
import ru.pelraro.uikit.toolbar.scroll.MailViewEventListener;
import ru.pelraro.uikit.toolbar.scroll.ScrollController;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.OnAttachClickListener,
		AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions,
		ContentListener, ImagePresenterView, MailViewCallback,
		ExpandableFooterContainer.FooterVisibilityProvider, MailViewObserver, MailViewClient,
		BubblePopupWindow.OnBubbleActionListener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private CheckableImageView checkableImageView;
	private ToggleButton toggleButton;
	@Nullable
	private AnalyticsEventListener analyticsListener;
	private MailViewEventListener scrollStateChecker;
	private MenuVisibilityListener menuVisibilityListener;
	private MailMessageContainer messageContainer;
	private int scrollPosition;
	private View contentView;
	private ViewGroup containerView;
	private MessageViewController messageViewController;
	private ViewHolder viewHolder;
	private ContentAdapter contentAdapter;
	private ExpandableFooterContainer<FooterSections> footerSections;
	/**
	 * Starts empty rather than null.
	 */
	private Collection<AttachMoney> moneyAttachments = new ArrayList<>();
	private State state = State.INITIALIZATION_STARTED;
	private boolean contentLoaded = false;

	private static final class FragmentFactory {

		private static MailViewFragment createFragment(HeaderInfo headerInfo) {
			return createFragment(headerInfo, false);
		}

		private static MailViewFragment createFragment(HeaderInfo headerInfo, boolean isPrimaryFragment) {
			Bundle args = new Bundle();
			args.putParcelable("extra_mail_header_info", headerInfo);
			args.putBoolean("extra_is_primary_fragment", isPrimaryFragment);
			// The concrete class is picked from the header info before the arguments are attached.
			MailViewFragment fragment = instantiateFragment(headerInfo);
			fragment.setArguments(args);
			return fragment;
		}

		private static MailViewFragment instantiateFragment(HeaderInfo headerInfo) {
			// Header infos whose folder id is 500000 get the MailViewHeaderFragment subclass. A
			// null header info falls through to the plain MailViewFragment.
			if (headerInfo != null && headerInfo.getFolderId() == 500000L) {
				return new MailViewHeaderFragment();
			}
			return new MailViewFragment();
		}
	}

	/**
	 * Null-object callback used when the owner fragment does not implement MailViewCallback, so
	 * pending actions can call it without checks.
	 */
	private static class EmptyContentListener implements MailViewCallback {

		@Override
		public void onMessageAccessDenied() {
		}

		@Override
		public void onMessageLoaded(MailMessageContent content, @Nullable BannersContent top, @Nullable BannersContent bottom) {
		}

		@Override
		public void onMessageLoadFailed(boolean isRetryPossible) {
		}

		@Override
		public void onMessageLoadStarted() {
		}
	}

	private class AttachClickHolder {

		private final View.OnClickListener defaultClickListener;
		private View.OnClickListener clickListener;

		AttachClickHolder() {
			defaultClickListener = new DefaultClickListener();
			// By default a click saves all attachments. resetClickListener returns to this
			// behavior after a single-attach listener.
			clickListener = defaultClickListener;
		}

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

	private class DefaultClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			saveAttachesToCloud();
		}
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

	public static class MarkMessageEvent extends FragmentAccessEvent<BaseMailboxFragment, DataManager.CompletedCallback> {

		private static final long serialVersionUID = -4703733704540668149L;
		private final MarkOperation mMarkMethod;
		private final EditorFactory mFactory;

		public MarkMessageEvent(BaseMailboxFragment owner, MarkOperation markMethod, EditorFactory factory) {
			super(owner);
			mMarkMethod = markMethod;
			mFactory = factory;
		}

		@Override
		public void access(AccessCallBackHolder accessManager) throws AccessibilityException {
			mFactory.edit(getDataManagerOrThrow())
					.withCallback(this)
					.withAccessCallBack(accessManager)
					.mark(mMarkMethod);
		}

		@NonNull
		@Override
		protected DataManager.CompletedCallback getCallHandler(@NonNull BaseMailboxFragment fragment) {
			// The mark result is not reported back to the fragment.
			return new NoOpCompletionListener();
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {

		private final boolean adsDisabled;

		/**
		 * adsEnabled must be non-null, because unboxing a null Boolean throws
		 * NullPointerException.
		 */
		BannerAnalyticsProvider(Boolean adsEnabled) {
			this.adsDisabled = !adsEnabled;
		}

		public boolean isBannerHidden() {
			return adsDisabled;
		}

		@Override
		public String bannerKey(String template) {
			// The template is ignored, so every banner reports the same key.
			return "banner";
		}
	}

	private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

		@NonNull
		private ContentAdapter.AdapterFooterCallback adapterListener;

		BannerScrollListener(@NonNull ContentAdapter.AdapterFooterCallback adapterListener) {
			this.adapterListener = adapterListener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int yOffset, int scrollRange) {
			adapterListener.onContainerScrolled();
			// Returning LISTENING keeps this listener registered for later scrolls.
			return ScrollRegistry.ListenerState.LISTENING;
		}

	}

	private class LoadBodyImageCallback implements AttachSaveCallback {

		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onImageUrl(String imageUrl) {
			// this.imageUrl is the body image URL captured at construction. The argument is the
			// base URL from the save callback, with "/attach.png" appended, so "x" becomes
			// "x/attach.png".
			startAccessEvent(new LoadBodyImageEvent(MailViewFragment.this,
					this.imageUrl,
					imageUrl + "/attach.png"));
		}
	}

	private class SaveAttachCallback implements AttachSaveCallback {

		private final AttachInformation attachInfo;

		SaveAttachCallback(AttachInformation attach) {
			attachInfo = attach;
		}

		@Override
		public void onImageUrl(String imageUrl) {
			// messageContent and accountEmail are read when the callback fires, not when this
			// holder is created.
			startAccessEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, imageUrl));
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static class MailWebViewClient extends WebViewClient {

		/**
		 * Weak reference, so the WebView client does not keep the fragment alive. Each use must
		 * handle a cleared reference.
		 */
		private final WeakReference<MailViewFragment> fragmentRef;

		private MailWebViewClient(MailViewFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LOG.d("PdfPrintWebViewClient onPageFinished");
			MailViewFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			// Printing starts once the page has finished loading. Nothing happens if the fragment
			// has already been collected.
			fragment.startPrinting(view.createPrintDocumentAdapter());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
			// The print logo is served from the app assets instead of the network. If opening it
			// throws IOException, null is returned, which lets the WebView load the URL itself.
			if (url.endsWith("print_logo.png")) {
				WebResourceResponse response = null;
				try {
					InputStream open = getContextFromFragment().getAssets().open("print_logo.png");
					response = new WebResourceResponse("image/*", "UTF-8", open);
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

	enum ScrollAnalyticEvent {

		MESSAGE_VIEW_SCROLL {
			@Override
			public void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment) {
				// Sent only when an analytics listener is set and the offset has reached the
				// reference.
				if (fragment.analyticsListener != null && fragment.isGreaterOrEqual(yOffset, referenceOffset)) {
					fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, fragment.getMailMessageParams());
				}
			}
		},

		MESSAGE_VIEW_SMART_REPLY_SHOWN {

			@Override
			public void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment) {
				boolean shouldSendEvent = fragment.analyticsListener != null &&
						fragment.isSmartReplyAvailable() && isSmartReplyVisible(yOffset, referenceOffset, fragment);
				if (shouldSendEvent) {
					// Sends the stage variant when shouldShowSmartReply() is true, and the plain
					// shown event otherwise.
					AnalyticEvent event = fragment.shouldShowSmartReply()
							? AnalyticEvent.MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN
							: AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN;
					fragment.analyticsListener.onAnalyticsEvent(event, fragment.getMailMessageParams());
				}
			}

			private boolean isSmartReplyVisible(int yOffset, int referenceOffset, MailViewFragment fragment) {
				return fragment.isGreaterOrEqual(yOffset, getSmartReplyOffset(referenceOffset, fragment));
			}

			private int getSmartReplyOffset(int referenceOffset, MailViewFragment fragment) {
				// The smart reply counts as visible earlier than the reference offset, by the
				// distance from its center to the bottom of the footer container. For example, a
				// reference of 2000, a container height of 300 and a center Y of 100 give 2000 -
				// (300 - 100) = 1800.
				return referenceOffset - (fragment.footerSections.getContainer().getHeight() - fragment.getSmartReplyCenterY());
			}
		};

		public abstract void sendEventIfNeeded(int yOffset, int referenceOffset, MailViewFragment fragment);
	}

	private final class ToggleReadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores clicks that arrive after the fragment has been detached.
			if (getActivity() != null) {
				toggleRead();
			}
		}

	}

	private final class ToggleFlaggedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				toggleFlagged();
			}
		}

	}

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
			// Both formatted HTML and AMP content are requested. The started notification is
			// queued after the request is issued.
			getDataManagerOrThrow().loadMessageBanners(accessManager, mHeaderInfo, RequestInitiator.MANUAL, this,
					SelectMailContent.ContentType.FORMATTED_HTML,
					SelectMailContent.ContentType.AMP);
			handleAction(new OnGetMessageStartedPending());
		}

		@Override
		public MailViewCallback getFragmentAsInterface(Fragment fragment) {
			// Falls back to a no-op listener instead of returning null, so the pending runnables
			// never need a null check.
			return fragment instanceof MailViewCallback ? (MailViewCallback) fragment : new EmptyContentListener();
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
			// The password dialog is shown only when the event was created with
			// showPasswordDialog. Otherwise the owner gets onMessageAccessDenied and the event is
			// marked logically complete.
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
				mailViewCallback.onMessageLoadStarted();
			}
		}

		private class OnGetMessageSuccessPending implements SerializableRunnable {
			private static final long serialVersionUID = -4970961458129144187L;
			/**
			 * Transient, so the command is not kept when the runnable is serialized.
			 */
			private transient MailCommand<?, ?> cmd;
			private final MailMessageContent mMailMessageContent;
			@Nullable
			private final BannersContent mTopBannersContent;
			@Nullable
			private final BannersContent mBottomBannersContent;

			OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent,
									   final MailMessageContent mailMessageContent) {
				mMailMessageContent = mailMessageContent;
				mTopBannersContent = topBannersContent;
				mBottomBannersContent = bottomBannersContent;
			}

			@Override
			public void run() {
				MailViewCallback mailViewCallback = getFragmentAsInterface(getOwner());
				CommonDataManager dm = getDataManager();
				ConfigurationLocator locator = Locator.from(getAppContext()).locate(ConfigurationLocator.class);
				// Top banners need a data manager, the top banner config flag and ads enabled.
				// Bottom banners need only ads enabled. Any banner that fails its check reaches
				// the callback as null.
				final BannersContent topBannersContent = (dm != null && locator.getConfiguration().isTopBannerEnabled() &&
						BaseSettingsActivity.isAdsEnabled(getAppContext())) ? mTopBannersContent : null;
				final BannersContent bottomBannersContent = BaseSettingsActivity.isAdsEnabled(getAppContext()) ?
						mBottomBannersContent : null;
				mailViewCallback.onMessageLoaded(mMailMessageContent, topBannersContent, bottomBannersContent);
				// Completes the event only after the owner has received the content.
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
				mailViewCallback.onMessageLoadFailed(mIsRetryPossible);
				onEventComplete();
			}
		}

		private class OnFolderAccessDeniedPending implements SerializableRunnable {
			private static final long serialVersionUID = 2828645178678382091L;

			@Override
			public void run() {
				getFragmentAsInterface(getOwner()).onMessageAccessDenied();
			}
		}

		@Override
		public void handle(DataManager.ValueCallback2<DataManager.MessageBannersCallback> valueCallback) {
			// Hands a fresh content callback to the value callback.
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
					// Results are handed to the owner only when isLogicallyComplete() is true;
					// otherwise the callback drops them.
					if (isLogicallyComplete()) {
						handleAction(new OnGetMessageSuccessPending(top, bottom, content));
					}
				}

				@Override
				public void onBannersChecked(boolean isRetry) {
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

	public static class ScrollTrackingListener implements ScrollRegistry.OnScrollListener {

		private final ScrollController scrollAnalyticsHelper;

		public ScrollTrackingListener(Context context, ScrollHost scrollHost) {
			scrollAnalyticsHelper = new ScrollController(context, scrollHost);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int dx, int dy) {
			// Only the third argument is forwarded to the controller.
			scrollAnalyticsHelper.onScroll(dy);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class ScrollStateChecker implements MailViewEventListener {

		@Override
		public boolean canScrollFurther() {
			// A fragment that is not current never blocks scrolling. The current one may scroll
			// only while it is neither above the toolbar nor at the bottom.
			return !isCurrentFragment() || (!isAboveToolbar() && !isAtBottom());
		}

		public boolean isAboveToolbar() {
			// Above the toolbar means the scroll Y is still less than the toolbar min height in
			// pixels.
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(aol.mail.login.app.R.dimen.toolbar_min_height);
		}

		public boolean isAtBottom() {
			// At bottom when scroll Y is within one toolbar min height of the maximum. For
			// example, with a max of 5000 and a height of 150, any scroll Y above 4850 counts.
			return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()) <
					messageContainer.getScrollContainerY();
		}
	}

	private class ContactLongClickListener implements View.OnLongClickListener {
		private final ContactBubble bubbleItem;

		private ContactLongClickListener(ContactBubble bubbleItem) {
			this.bubbleItem = bubbleItem;
		}

		@Override
		@Analytics
		public boolean onLongClick(View v) {
			showBubblePopup(v, bubbleItem);
			ContextWrapper activity;
			// Analytics are sent only while the fragment is added. The AnalyticsContext
			// placeholder marks the detached case and skips tracking.
			if (isAdded()) {
				activity = getActivity();
			} else {
				activity = new AnalyticsContext();
			}
			Map<String, String> eventData = new LinkedHashMap<>();
			eventData.put("Action", String.valueOf("contactLongTap"));
			if (!(activity instanceof AnalyticsContext)) {
				AnalyticsTracker.from(activity).trackEvent("Message_Action", eventData);
			}
			// Returning true consumes the long click, so no regular click follows.
			return true;
		}
	}

	private class ContactClickListener implements View.OnClickListener {
		private final ContactBubble contact;

		private ContactClickListener(ContactBubble contact) {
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
			eventData.put("Action", String.valueOf("contactTap"));
			if (!(activity instanceof AnalyticsContext)) {
				AnalyticsTracker.from(activity).trackEvent("Message_Action", eventData);
			}
		}
	}

	private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AttachLinksCallback> {

		protected LoadAttachLinksEvent(MailViewFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessManager) throws AccessibilityException {
			// Loads links for the owner's current message content. getOwnerOrThrow throws if the
			// owner is gone.
			getDataManagerOrThrow().loadMessageAttachLinks(accessManager, getOwnerOrThrow().getMessageContent(), this);
		}

		@NonNull
		@Override
		protected DataManager.AttachLinksCallback getCallHandler(@NonNull MailViewFragment fragment) {
			return new DataManager.AttachLinksCallback() {
				@Override
				public void onLoaded(List<AttachLink> links) {
					// Raw cast to hand the AttachLink list to setAttachLinks. The list is
					// refreshed right after.
					fragment.setAttachLinks((Collection) links);
					fragment.refreshAttachmentsList();
				}

				// An empty result leaves the attachments list as it is.
				@Override
				public void onEmpty() {
				}
			};
		}
	}
}
