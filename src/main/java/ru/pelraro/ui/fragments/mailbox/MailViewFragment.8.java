package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.CallbackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.UnsubscribeDialogs;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.BannerRequestHandler;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.adapter.ImageLoadStateHolder;
import ru.pelraro.ui.fragments.mailbox.listeners.MailViewListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.ContactItem;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.toolbar.scrolling.MailViewEventListener;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.print.MessageLoader;
import ru.pelraro.util.print.MessagePrinter;
import ru.pelraro.util.print.MessageSaver;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AttachAdapter.AttachActionListener,
		ImageLoadStateHolder.Listener, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions,
		MailViewListener, ImagePresenterView, MailViewCallback, ExpandableFooterContainer.FooterVisibilityProvider,
		MailViewObserver, MailViewClient, BubblePopupWindow.Listener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);

	/**
	 * This id must be unique among the loaders managed by this fragment's LoaderManager.
	 */
	private static final int LOAD_MESSAGE_LOADER_ID = 7;
	private static final String PREVIOUS_FOLDER_EXTRA = "previous_folder";

	private CommonDataManager dataManager;
	private CheckableImageView checkableImage;
	private ToggleButton toggleButton;
	private TextView titleView;
	private DfpBannerHolder adContainerHolder;
	@Nullable
	private MailMessageContent messageContent;
	private MessageLoader accountProvider;
	private HeaderInfo headerInfo;
	private MenuVisibilityListener menuVisibilityListener;
	private ContentAdapter adapter;
	private ExpandableFooterContainer<FooterSections> footerSections;

	private State state = State.INITIALIZATION_STARTED;
	private MailWebViewClient fileSaveCallback;
	private boolean contactAdded = false;
	private SizeHelper bannerLoader = new SizeHelper();
	private MailApplication application;

	private static class DfpBannerHolder {

		@NonNull
		private final PublisherAdView adView;

		@NonNull
		private final ViewGroup container;

		DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// Inflated with a null root, so the container gets no parent layout params until it is
			// added elsewhere.
			this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			layoutAdView();
		}

		private void layoutAdView() {
			// The ad view gets full width and wrap-content height before being added to the
			// container.
			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}
	}

	private class BannerRectProvider extends BannerLayout {

		BannerRectProvider(Context context, AdLocation.Type locationType, BannerRequestHandler bannerRequest) {
			super(context, locationType, bannerRequest);
		}

		@Override
		void calculateBannerRect(BannersAdapter.BannerHolder holder, RectF bannerRect) {
			int parentHeight = messageContainer.getHeight();
			// The banner rect sits on the bottom edge of actionsContainer, with both edges clamped
			// to the range 0 to the container height. For example, with height 800, actions bottom
			// 1000 and banner height 250, the top is min(750, 800) = 750 and the bottom is
			// min(1000, 800) = 800. With actions bottom 100, the top clamps from -150 to 0.
			bannerRect.set(actionsContainer.getLeft(),
					Math.max(0, Math.min(actionsContainer.getBottom() - holder.itemView.getHeight(), parentHeight)),
					actionsContainer.getRight(),
					Math.max(0, Math.min(actionsContainer.getBottom(), parentHeight)));
		}
	}

	private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private ContentAdapter.FooterCallback adapterListener;

		BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
			this.adapterListener = adapterListener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
			adapterListener.onContainerScrolled();
			// Always stays LISTENING, so the adapter is notified on every scroll of the container.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class SaveAttachCallback implements SaveTarget {
		private final AttachInformation attachInfo;

		SaveAttachCallback(final AttachInformation attachInfo) {
			this.attachInfo = attachInfo;
		}

		@Override
		public void onImageUrl(String url) {
			// messageContent is nullable, but it is dereferenced here, so the message must be
			// loaded before a save callback fires.
			executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountEmail, url));
		}
	}

	private class LoadBodyImageCallback implements SaveTarget {

		private final String imageUrl;

		public LoadBodyImageCallback(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onImageUrl(String location) {
			// The target file is placed inside the given location. For example, "dir" becomes
			// "dir/attach.png".
			executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, location + "/attach.png"));
		}
	}

	static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {
		private final boolean bannerShown;

		BannerAnalyticsProvider(Boolean hideBanners) {
			// hideBanners is unboxed, so a null argument throws NullPointerException.
			bannerShown = !hideBanners;
		}

		public boolean isBannerShown() {
			return bannerShown;
		}

		@Override
		public String getValue(String value) {
			// The argument is ignored; the value is always "banner".
			return "banner";
		}
	}

	private class AttachClickHolder {
		private final View.OnClickListener defaultClickListener = new DefaultAttachClickListener();
		/**
		 * Starts as the default listener. resetClickListener restores this same instance, while
		 * each attach request installs a new listener.
		 */
		private View.OnClickListener clickListener = defaultClickListener;

		View.OnClickListener getClickListener() {
			return clickListener;
		}

		void resetClickListener() {
			clickListener = defaultClickListener;
		}

		void setAttachClickListener(Attach requestAttach) {
			clickListener = new AttachClickListener(requestAttach);
		}
	}

	private class ScrollStateChecker implements MailViewEventListener {
		@Override
		public boolean canScrollFurther() {
			// Returns false only when this fragment is current and the scroll is either within one
			// toolbar height of the top or of the bottom. Otherwise scrolling is always allowed to
			// continue.
			return !(isCurrentFragment() && ((isAboveToolbar() || isAtBottom())));
		}

		public boolean isAboveToolbar() {
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
		}

		public boolean isAtBottom() {
			// The comparison is strict. With max scroll 2000 and toolbar minimum 56, the view
			// counts as at bottom only once scrollY exceeds 1944.
			return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()) < messageContainer.getScrollContainerY();
		}
	}

	private class ContactClickListener implements View.OnClickListener {
		private final ContactItem contact;

		private ContactClickListener(ContactItem contact) {
			this.contact = contact;
		}

		@Analytics
		@Override
		public void onClick(View v) {
			openContactInfo(contact);
			// When the fragment is detached, a placeholder AnalyticsContext is used, and the
			// instanceof check below skips tracking. Events are therefore sent only while the
			// fragment is added.
			ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
			Map<String, String> events = new LinkedHashMap<>();
			events.put("Action", String.valueOf("contactTap"));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.from(context).trackEvent("Message_Action", events);
			}
		}
	}

	private final class ActionClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View view)  {
			if (getActivity() != null) {
				toggleFlagged();
			}
		}
	}

	@Analytics
	private void printMessage() {
		dataManager.requestMessageContent(getMessageId(), new CallbackHolder() {
			@Override
			protected DataManager.MessageContentCallback createCallback() {
				return new DataManager.MessageContentCallback() {
					@Override
					public void onMessageContentLoaded(MailMessageContent content) {
						// getActivity() is read when the content arrives, not when printing was
						// requested.
						new MessagePrinter(application, content).print(getActivity());
					}
				};
			}
		});
		// Tracking follows the content request without waiting for it, so the event is sent even
		// if loading never completes.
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

	@Analytics
	public void unsubscribe() {
		AbstractAccessDialogFragment dialog = createUnsubscribeDialog(createEditorFactory());
		dialog.setActionCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
		// commitAllowingStateLoss lets this run after the activity saved its state, at the cost of
		// the dialog possibly being lost on restore.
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

	private AbstractAccessDialogFragment createUnsubscribeDialog(EditorFactory factory) {
		// The confirm dialog is shown only when configuration enables it and the data manager
		// reports the feature as supported. Otherwise the complete dialog is shown immediately.
		if (isUnsubscribeDialogEnabled() && isUnsubscribeDialogSupported(factory)) {
			return UnsubscribeDialogs.createConfirmDialog(new EditOperationFactory(factory).create(),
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

	private EditorFactory createEditorFactory() {
		if (shouldEditAsThread()) {
			EditOperationContextImpl editContext = new EditOperationContextImpl(getThreadFolderId(), isNewsletter());
			return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, editContext);
		}
		EditOperationContextImpl editContext = new EditOperationContextImpl(isNewsletter());
		return new EditorFactory.MailsEditorFactory(getMessageId(), editContext);
	}

	private boolean shouldEditAsThread() {
		HeaderInfo info = this.headerInfo;
		// A null headerInfo means edits go through the per-message factory. Thread editing needs a
		// single-message thread header that is not comparable with a mail message.
		return info != null && !info.isComparableWithMailMessage() && !info.hasMultipleMessages();
	}

	private boolean isExistingDirectory(File file) {
		return file.exists() && file.isDirectory();
	}

	private void saveMessageToFile() {
		File file = DirectoryRepository.from(getAppContext()).getMailSaveDirectory();
		// mkdir creates only the last path segment and fails if the parent is missing. A failure
		// is only logged here, because the check below decides what happens next.
		if (!isExistingDirectory(file) && !file.mkdir()) {
			LOG.w("Cant create directory " + file);
		}
		// Checked again after the mkdir attempt, so a failed creation, or a path that exists as a
		// plain file, ends in the error report instead of a save.
		if (isExistingDirectory(file)) {
			dataManager.requestMessageContent(getMessageId(), new CallbackHolder() {
				@Override
				protected DataManager.MessageContentCallback createCallback() {
					return new DataManager.MessageContentCallback() {
						@Override
						public void onMessageContentLoaded(MailMessageContent content) {
							new MessageSaver(application, content).save(fileSaveCallback);
						}
					};
				}
			});
		} else {
			String absolutePath = file.getAbsolutePath();
			LOG.e(absolutePath + " - directory not exist");
			String text = getAppContext().getString(R.string.directory_not_exist, absolutePath);
			ErrorReporter.from(getContext()).newReport().text(text).error().show();
		}
	}

	private UndoListenerFabric createUndoListenerFabric() {
		return new UndoListenerMailViewFabric();
	}

	private void initMailLoader() {
		// initLoader reuses a loader already registered under this id, so a repeated call does not
		// reload the message.
		getLoaderManager().initLoader(LOAD_MESSAGE_LOADER_ID, null, this);
	}

	private void restartMailLoader() {
		getLoaderManager().restartLoader(LOAD_MESSAGE_LOADER_ID, null, this);
	}

	private boolean isLoaderActive() {
		return getLoaderManager().getLoader(LOAD_MESSAGE_LOADER_ID) != null;
	}

	public void startPrinting(PrintDocumentAdapter printDocumentAdapter) {
		accountProvider = new MessageLoader(getActivity(), printDocumentAdapter);
		// restartLoader rather than initLoader, so any loader already running under this id is
		// replaced and a fresh load starts for printing.
		restartMailLoader();
	}

	public boolean hasMultipleRecipients() {
		// Null content, or exactly one recipient, gives false.
		return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
	}

	// false for the special folders with these ids and for the outbox
	private boolean isActionableFolder() {
		// headerInfo must be non-null before this is called.
		long folderId = headerInfo.getFolderId();
		return folderId != 950L && folderId != 500002L && folderId != 500001L && folderId != -1L
				&& !MailBoxFolder.isOutbox(folderId);
	}

	@Keep
	private boolean isThreadEnabled() {
		return SettingsActivity.isThreadsEnabled(getActivity());
	}

	private boolean isSmartReplyAvailable() {
		return footerSections.hasSection(FooterSections.SMART_REPLY);
	}

	private boolean shouldShowSmartReply() {
		// Stage is shown only when the footer has the smart reply section and the loaded content
		// is in the smart reply stage. Null content gives false.
		return isSmartReplyAvailable() && (messageContent != null && messageContent.isSmartReplyStage());
	}

	private boolean wasSmartReplyShown() {
		// Without the smart reply footer section or an analytics listener, the smart reply is
		// always reported as not shown.
		if(isSmartReplyAvailable() && analyticsListener != null) {
			Map<String, String> handledAnalyticsEvents = analyticsListener.getHandledAnalyticsEvents();
			return hasAnalyticsEvent(handledAnalyticsEvents, AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN) ||
					hasAnalyticsEvent(handledAnalyticsEvents, AnalyticEvent.MESSAGE_VIEW_STAGE_SMART_REPLY_SHOWN);
		}
		return false;
	}

	private boolean hasAnalyticsEvent(Map<String, String> events, AnalyticEvent event) {
		String eventName = event.getName();
		// An event counts only if its recorded value equals this message's id, so a smart reply
		// shown for another message is ignored. headerInfo must be non-null when the key is
		// present.
		return events.containsKey(eventName) && events.get(eventName).equals(headerInfo.getMailMessageId());
	}

	@Analytics
	public void reply() {
		// Tracked before the write screen starts, while the smart reply analytics still describe
		// this message.
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		Intent it = WriteActivity.createIntentForAction(getString(R.string.action_reply));
		it.putExtra("reply_all", false);
		// Replies opened from here always pass consumed = false. The smart reply was not used to
		// start them.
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

	@Analytics
	public void replyAll() {
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		Intent it = WriteActivity.createIntentForAction(getString(R.string.action_reply));
		it.putExtra("reply_all", true);
		// Only reply-all passes the current folder id as the previous folder extra.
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

	@Analytics
	public void forward() {
		Intent it = WriteActivity.createIntentForAction(getString(R.string.action_forward));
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

	@Analytics
	public void redirect() {
		Intent it = WriteActivity.createIntentForAction(getString(R.string.action_redirect));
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
				.setHeaderInfo(getHeaderInfo2())
				.build();
	}

	private SmartReplyFragmentParams buildSmartReplyParams(boolean isConsumed) {
		return new SmartReplyFragmentParams.Builder()
				.smartReplyAvailable(isSmartReplyAvailable())
				.smartReplyShown(wasSmartReplyShown())
				.consumed(isConsumed)
				.stage(shouldShowSmartReply())
				.build();
	}

	@Override
	public void onRequestResult(RequestCode code, int resultCode, Intent intent) {
		// resultCode 0 is Activity.RESULT_CANCELED and -1 is Activity.RESULT_OK, so each request
		// code can react differently to cancel and to success.
		if (resultCode == 0) {
			switch (code) {
				case ATTACHMENTS_ACTIVITY:
					if (intent != null && intent.getBooleanExtra("mail_deleted", false)) {
						ErrorReporter.from(getContext()).newReport()
								.text(R.string.unable_to_load_message).error().show();
						// A mail deleted while the attachments screen was open is reported, and
						// the view is closed through the back action.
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
					// Under RESULT_OK, this case reads extras from intent without a null check, so
					// the caller must always return an intent.
					String folder = intent.getStringExtra("EXT_FOLDER_FOR_SAVE");
					saveFolderListener.onFolderSelected(folder);
					break;
				}
				case UNSUBSCRIBE_MAIL:
					onUnsubscribeConfirmed();
					break;
				case CONTEXT_MENU:
					onWebViewMenuResult(WebViewMenu.getResult(intent));
					break;
				case CANCEL_TRANSACTION: {
					// Same rule as above: the intent must be non-null and should carry the
					// transaction id extra.
					String transactionId = intent.getStringExtra("extra_tr_id");
					cancelTransactionHandler.cancel(transactionOwner, transactionId);
					break;
				}
				default:
					break;
			}
		}
		// These calls run for every request and result code, after the local handling above. A
		// result handled here therefore also reaches super and processResultIntent.
		super.onRequestResult(code, resultCode, intent);
		processResultIntent(intent);
	}
}
