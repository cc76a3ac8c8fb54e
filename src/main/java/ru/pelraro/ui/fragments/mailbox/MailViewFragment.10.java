package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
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
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContentController;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.ItemAction;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdBannerAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.ItemActionListener;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.mailbox.content.ContentListener;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactBubble;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.uikit.toolbar.scroll.ScrollController;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.loading.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
		LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
		LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.Listener, AdapterListener.Callback, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions, ContentListener,
		ImagePresenterView, MailViewCallback, ExpandableFooterContainer.FooterVisibilityProvider, MailViewObserver, MailViewClient,
		BubblePopupWindow.Listener {

	private MailApplication application;
	private MessageLoader accountProvider;
	private ContentController contentController;

	private MailMessageContainer messageContainer;
	private ViewGroup actionsContainer;

	private TextView titleView;

	private CheckableImageView checkableImage;

	private int attachCount;
	private Collection<AttachCloudStock> attachCloudStocks;
	@Nullable
	private MailMessageContent messageContent;

	private MailWebView webView;

	@Nullable
	private AnalyticsEventListener analyticsListener;

	private State pendingState = null;
	private ToggleButton toggleButton;

	private MenuVisibilityListener menuVisibilityListener;

	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private SizeHelper bannerLoader = new SizeHelper();

	private boolean contactAdded = false;

	private ViewGroup readAdBlock;

	private ExpandableFooterContainer<FooterSections> footerSections;

	/**
	 * Banners are hidden exactly when ads are not enabled, and every ad id maps to the same key.
	 */
	static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {
		private final boolean adsDisabled;

		/**
		 * adsEnabled must not be null, because unboxing a null Boolean throws.
		 */
		BannerAnalyticsProvider(Boolean adsEnabled) {
			adsDisabled = !adsEnabled;
		}

		public boolean isBannerHidden() {
			return adsDisabled;
		}

		@Override
		public String bannerKey(String adId) {
			return "banner";
		}
	}

	/**
	 * Forwards only the vertical delta; horizontal scrolling is ignored.
	 */
	public static class ScrollTrackingListener implements ScrollRegistry.OnScrollListener {
		private final ScrollController scrollAnalyticsHelper;

		public ScrollTrackingListener(Context context, ScrollHost host) {
			this.scrollAnalyticsHelper = new ScrollController(context, host);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int deltaX, int deltaY) {
			scrollAnalyticsHelper.onScroll(deltaY);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class SaveAttachCallback implements AttachSaveCallback {
		private final AttachInformation attachInfo;

		SaveAttachCallback(AttachInformation attachInfo) {
			this.attachInfo = attachInfo;
		}

		@Override
		public void onImageUrl(String url) {
			// The message id is read when the URL arrives, not when the callback is created.
			performAccessEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, url));
		}
	}

	private class LoadBodyImageCallback implements AttachSaveCallback {
		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		/**
		 * The argument here is a directory, not the image URL; the URL comes from the constructor.
		 */
		@Override
		public void onImageUrl(String directory) {
			// the image is stored as "attach.png" inside the given directory
			performAccessEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, directory + "/attach.png"));
		}
	}

	private class PlateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	private class AttachClickListener implements View.OnClickListener {

		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View v) {
			// A click with no attachment does nothing.
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			if (isVisible) {
				trackOptionMenuView();
			}
		}

		@Analytics
		private void trackOptionMenuView() {
			if (isAdded()) {
				ContextWrapper context = getActivity();
				LinkedHashMap<String, String> map = new LinkedHashMap<>();
				// The event is sent only when the context is not an AnalyticsContext.
				if(!(context instanceof AnalyticsContext)) {
					AnalyticsTracker.from(context).trackEvent("Message_OptionMenu_View", map);
				}
			}
		}
	}

	private class BannerRectProvider extends BannerLayout {

		BannerRectProvider(Context context, AdLocation.Type type, AdBannerAdapter adapter) {
			super(context, type, adapter);
		}

		@Override
		void onBannerLayout(BannersAdapter.BaseHolder holder, RectF rect) {
			// The height is read on every layout pass, so the clamp follows the container's
			// current size.
			int height = messageContainer.getHeight();

			// Both edges are clamped into [0, container height], so the banner rect never leaves
			// the visible container. Example: height 800, actions bottom 1000, banner 300 gives
			// top min(700, 800) = 700 and bottom 800; with actions bottom 200 the top is max(0,
			// -100) = 0.
			rect.set(actionsContainer.getLeft(),
					Math.max(0, Math.min(actionsContainer.getBottom() - holder.itemView.getHeight(), height)),
					actionsContainer.getRight(),
					Math.max(0, Math.min(actionsContainer.getBottom(), height))
			);
		}
	}

	private class BottomAdPlacement extends BannerLayout {

		BottomAdPlacement(Context context, AdLocation.Type type, AdBannerAdapter adapter) {
			super(context, type, adapter);
		}

		@Override
		void onBannerLayout(BannersAdapter.BaseHolder holder, RectF rect) {
			// Bounds come from the footer container, since the bottom banner lives inside it.
			footerSections.computeBounds(holder.itemView, rect);
		}
	}

	private class TopAdListener implements ReadEmailAdAdapter.Listener {

		@Override
		public ItemActionListener<BannersAdapter.BaseHolder, ItemAction> getActionListener() {
			return new ItemActionListener<BannersAdapter.BaseHolder, ItemAction>() {
				@Override
				public void onAction(BannersAdapter.BaseHolder holder, ItemAction descriptor) {
					// The holder is cast to BannerHolder, so any other BaseHolder subtype would
					// throw here.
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
			// The top block is registered with the MSG_BODY location; the bottom block uses
			// MESSAGEBELOW.
			scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new BannerRectProvider(getContext(), AdLocation.Type.MSG_BODY, adapter));
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			// The block is emptied before the new banner is added, so it holds at most one banner.
			readAdBlock.removeAllViews();
			ViewGroup.LayoutParams layoutParams = createLayoutParams();
			holder.contentView.setLayoutParams(layoutParams);
			readAdBlock.addView(holder.contentView);
			// The block is made visible only after a banner is inserted. Removing a banner empties
			// it without hiding it.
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

	private class AdAdapterListener implements ReadEmailAdAdapter.Listener {
		private final int bottomPadding;

		AdAdapterListener() {
			// getResources needs an attached fragment, so create this listener only while the
			// fragment is attached. The padding is read once here.
			bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);
		}

		@Override
		public ItemActionListener<BannersAdapter.BaseHolder, ItemAction> getActionListener() {
			return new ItemActionListener<BannersAdapter.BaseHolder, ItemAction>() {
				@Override
				public void onAction(BannersAdapter.BaseHolder holder, ItemAction descriptor) {
					// The holder is cast to BannerHolder, so any other BaseHolder subtype would
					// throw here.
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
			// Default banners get a top divider, and the three big banner types get a transparent
			// background. Other types are left as inflated.
			if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				((MailsBannerView) holder.contentView.findViewById(R.id.item_view_base_internal)).setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
				holder.contentView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			}
		}

		@Override
		public void onBannerLoaded(BannersAdapter.BannerHolder holder) {
			FooterSections test = FooterSections.BOTTOM_AD_BAR;
			// Footer padding is recomputed after the banner is added, so getFooterHeight is read
			// with the new item in place.
			footerSections.addItem(holder.contentView, test);
			footerSections.setFooterPadding(getFooterHeight());
		}

		@Override
		public void onBannerRemoved() {
			footerSections.removeItem(FooterSections.BOTTOM_AD_BAR);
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
			showBubblePopup(v, this.bubbleItem);
			// The popup is shown even when the fragment is detached. Then an AnalyticsContext is
			// used and the check below skips tracking.
			ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> parameters = new LinkedHashMap<>();
			parameters.put("Action", String.valueOf("contactLongTap"));
			if(!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.from(context).trackEvent("Message_Action", parameters);
			}
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
	}

	/**
	 * Each constant resolves to one of the fragment's letter views: TO to the header view, FROM to
	 * the body view, CC to the footer view.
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
	 * Every section uses the default delegate except BLANK_FRAME, which uses BlankFrame.
	 */
	enum FooterSections implements FooterDelegate.Provider {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR,
		BLANK_FRAME(new FooterDelegate.BlankFrame());

		@NonNull
		private final FooterDelegate mDelegate;

		FooterSections(@NonNull FooterDelegate delegate) {
			mDelegate = delegate;
		}

		FooterSections() {
			this(new FooterDelegate.Default());
		}

		@Override
		@NonNull
		public FooterDelegate getDelegate() {
			return mDelegate;
		}
	}

	/**
	 * The ad view is placed into a freshly inflated container once, at construction. It must not
	 * already have a parent, or addView throws.
	 */
	private static class DfpBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// Inflated with no root, so the container has no parent until the caller attaches it.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			// The ad fills the container's width and takes its own height.
			adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}
	}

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
		protected DataManager.SingleStringCallback getCallHandler(@NonNull MailViewFragment target) {
			return new DataManager.SingleStringCallback() {
				@Override
				public void onValue(String html) {
					target.loadHtml2(html);
				}
			};
		}
	}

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
					// State is updated from the loaded items before the letter view is filled with
					// the same items.
					fragment.updateFromState(mLetterViewType, items);
					fragment.fillLetterView(mLetterViewType, items);
				}
			};
		}
	}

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
					// The header is refreshed once the mute change completes, so it reflects the
					// new state.
					fragment.refreshHeader();
				}
			};
		}
	}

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
				public void onParams(AdvertisingParameters parameters) {
					// Parameters can arrive after the fragment has been detached, so the banner is
					// bound only while it is still added.
					if (fragment.isAdded()) {
						fragment.bindDfpBanner(parameters, mContent);
					}
				}
			};
		}
	}

	private static class PrepareAMPContentEvent extends FragmentAccessEvent<MailViewFragment, DataManager.EmailListCallback> {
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
			getDataManagerOrThrow().loadAssets(data, this);
		}

		@NonNull
		@Override
		protected DataManager.EmailListCallback getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.EmailListCallback() {
				@Override
				public void onLoaded(List<String> result) {
					// A null or empty asset list leaves the web view untouched. Only one asset is
					// requested, so the first entry is the page to load.
					if (result == null || result.isEmpty()) {
						return;
					}
					// The bridge and mixed content mode are set before loadHtml2, because a
					// JavaScript interface added to a WebView is only visible to pages loaded
					// after it.
					AmpBodyJsBridge extension = new AmpBodyJsBridge(mAmpBody);
					fragment.webView.addJavascriptInterface(extension, "AmpBodyJsBridge");
					fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
					fragment.loadHtml2(result.get(0));
				}
			};
		}
	}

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
		protected DataManager.CompletedCallback getCallHandler(@NonNull MailViewFragment fragment) {
			return new DataManager.CompletedCallback() {
				@Override
				public void onCompleted() {
					// Cookies are cleared first, and the AMP body is then handed on to the content
					// preparation step.
					fragment.performAccessEvent(new PrepareAMPContentEvent(fragment, mAmpBody));
				}
			};
		}
	}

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
					// Only the first loaded item is passed on, as a one-element list. A null or
					// empty result and onEmpty both leave the current state unchanged.
					if (objects != null && !objects.isEmpty()) {
						fragment.updateAttachMoney(Collections.singletonList(objects.get(0)));
					}
				}

				@Override
				public void onEmpty() {
				}
			};
		}
	}

	private class ContainerScrollListener implements ScrollRegistry.OnScrollListener {
		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int deltaX, int deltaY) {
			// Scroll position is not computed at all while no analytics listener is set.
			if (analyticsListener != null) {
				// Adds this step's delta to the current offset, so the event reports the position
				// after the scroll. Example: offset 400, delta 50 gives 450, measured against the
				// container's maximum.
				int scrollY = messageContainer.getScrollContainerY() + deltaY;
				int maxScroll = container.getMaxScrollContainerY();
				sendScrollEvents(scrollY, maxScroll);
			}
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private ContentAdapter.FooterCallback adapterListener;

		BannerScrollListener(@NonNull ContentAdapter.FooterCallback listener) {
			adapterListener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int deltaX, int deltaY) {
			adapterListener.onScroll();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	/**
	 * Every callback is a no-op, for places that need a MailViewCallback but must not react to
	 * loading.
	 */
	private static class EmptyContentListener implements MailViewCallback {
		@Override
		public void onLoadStarted() {
		}

		@Override
		public void onContentLoaded(MailMessageContent mailMessageContent, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners) {
		}

		@Override
		public void onLoadFinished(boolean isSuccess) {
		}

		@Override
		public void onReset() {
		}
	}

}
