package ru.pelraro.ui.fragments.mailbox;

import aol.mail.login.app.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.logic.content.impl.AccessCheckedBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachOpener;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdapterListener;
import ru.pelraro.ui.fragments.adapter.AttachAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersListener;
import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.ReadMailController;
import ru.pelraro.uikit.dialog.builder.DialogBuilder;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.ProductFlavor;
import ru.pelraro.util.loader.MessageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener,
        AttachAdapter.Listener, AdapterListener.Listener, LoadSmartReplyEvent.SmartRepliesListener, MailFooterState.FooterActions,
        ru.pelraro.ui.fragments.mailbox.mutation.MutationTarget, ImagePresenterView, MailViewCallback, FooterVisibilityProvider,
        MailViewObserver, MailViewClient, BubblePopupWindow.ActionListener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    private AttachAdapter mAttachAdapter;
    private RecyclerView mRecyclerView;
    private boolean contactAdded = false;
    private MailViewFragment.AttachLoader attachActionHolder = new AttachLoader();

    private LetterView letterView2;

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


    private interface AttachSaveCallback {
        void onImageUrl(String url);
    }

    /**
     * Holds at most one pending action for a path chosen later. Setting a body image or an attach
     * source replaces the previous one. A dispatch with nothing set is ignored.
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

    private class LoadBodyImageCallback implements AttachSaveCallback {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onImageUrl(String bodyImageUrl) {
            // The chosen folder gets a fixed file name. For example, "/sdcard/Download" becomes
            // "/sdcard/Download/attach.png".
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, bodyImageUrl + "/attach.png"));
        }
    }

    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

        private static final long serialVersionUID = 858991321681457914L;
        /**
         * With the default NONE action, perform returns a null intent, so a plain save starts no
         * activity.
         */
        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment target, String imageUrl, String savePath) {
            super(target, target.getHeaderInfo2().getAccountName(), imageUrl, savePath);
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

        /**
         * This expects the result to hold at least one file. An empty map makes next() throw
         * NoSuchElementException. With a single attachment requested, the first value is that
         * file.
         */
        private File getFirstFile(Map<String, File> result) {
            return result.values().iterator().next();
        }
    }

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

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                // A message is requested only when no transition is waiting and no content is held
                // yet. This keeps a recreated view from reloading a message it already has.
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.requestMessage(false);
                    fragment.setActionButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
                }
            }
        },
        /**
         * Every lifecycle hook and pending transition is overridden to only log. Once in this
         * state, the fragment neither loads, pauses the web view nor changes state through these
         * hooks.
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
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadingAttachments();
                // Content kept from a different message than the current header is dropped, so
                // stale content is never rendered under a new header.
                if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                    fragment.messageContent = null;
                }
                if (fragment.hasDkimWarning()) {
                    fragment.showUnverifiedWarning();
                }
                fragment.hideProtectedFolderView();
                fragment.onMessageLoaded();
                fragment.updateFooter();
                fragment.executeEvent(new CheckEmailInSystemContactsEvent(fragment), new SingleDetach.True());
                fragment.readMailController.openMessage(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                ru.pelraro.ui.fragments.mailbox.mutation.MutationApplier.apply(constructMutations(fragment));
                // This state always ends by moving on to RENDERED, so LOADED_CONTENT_OK is never
                // left as the current state.
                fragment.applyState(RENDERED);
            }

            @NonNull
            List<ru.pelraro.ui.fragments.mailbox.mutation.Mutation> constructMutations(final MailViewFragment fragment) {
                // Each mutation gets a number as its first argument. Banner and toolbar get 999
                // and 998, the other four get 1000.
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
                // The error view is shown with whether loading had finished.
                fragment.showMessageContent(fragment.isLoadingFinished);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderView();
            }
        };

        public void onResume(MailViewFragment fragment) {
            fragment.requestFolderPasswordCheck();
            fragment.setupToolbar();
            // The web view is resumed only when a message has been loaded into it.
            if (fragment.messageContent != null) {
                fragment.webView.onResume();
            }
            fragment.readMailController.resumeReading();
        }

        public void onViewCreated(MailViewFragment fragment) {
            fragment.loadHeaderInfo();
            fragment.dataManager.addObserver(fragment.moneyAttachObserver);
            // When content survived view recreation, the loaded state is requested again instead
            // of reloading the message.
            if (fragment.messageContent != null) {
                fragment.applyPendingState2(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfRead();
        }

        public void onPause(MailViewFragment fragment) {
            fragment.webView.onPause();
        }

        /**
         * Transitions requested while the fragment is not resumed are stored in pendingState, and
         * only the latest one is kept. When resumed, the state is applied immediately.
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
     * The fragment starts in INITIALIZATION_STARTED, whose apply does nothing.
     */
    private State state = State.INITIALIZATION_STARTED;

    /**
     * Null means no transition is waiting for the fragment to resume.
     */
    private State pendingState = null;

    @Nullable
    private MailMessageContent messageContent;
    private CheckableImageView checkableImage;
    private ToggleButton toggleButton;
    private View errorView;
    private View contentView;
    private TextView titleView;
    private MessageLoader accountProvider;
    private ReadMailController readMailController;
    private HeaderInfo headerInfo;
    private MailWebView webView;
    private CommonDataManager dataManager;
    private View footerView;
    private RelativeLayout contentLayout;
    private MenuVisibilityListener menuVisibilityListener;
    private boolean isLoadingFinished;
    private String accountEmail;

    private int attachCount;

    private static class BannerAnalyticsProvider implements BannerAnalyticsParams<String> {

        private final boolean adsDisabled;

        /**
         * Unboxing a null showAds throws NullPointerException. The flag is stored inverted, so
         * true means banners are hidden.
         */
        BannerAnalyticsProvider(Boolean showAds) {
            adsDisabled = !showAds;
        }

        public boolean isBannerHidden() {
            return adsDisabled;
        }

        @Override
        public String onAnalyticsValue(String failReason) {
            // The fail reason is ignored and the value is always "banner".
            return "banner";
        }
    }

    static class OnceFlagAnalyticsProvider implements BannerAnalyticsParams<String> {

        private boolean wasTriggered;
        private Pair<Boolean, String> resultPair;

        public OnceFlagAnalyticsProvider(Pair<Boolean, String> resultPair) {
            this.resultPair = resultPair;
        }

        @Override
        public String onAnalyticsValue(String params) {
            // The flag is set on the first call where the pair's first value is true, and it is
            // never reset. The second value is returned whether or not the flag is set.
            if (resultPair.first) {
                wasTriggered = true;
            }
            return resultPair.second;
        }

        public boolean isFlagSet() {
            return this.wasTriggered;
        }
    }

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
                getOwnerOrThrow().applyPendingState2(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @Override
        @NonNull
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment mailViewFragment) {
            return new ContentPlaceholder();
        }
    }

    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, ContentPlaceholder> implements AdsManager.AdsListener {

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
                    .load(bannersAdvertisingContentInfo)
                    .listener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .execute();
            // The event completes as soon as the request is started. The banners arrive later
            // through onSuccess, after this event has finished.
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
            // The owner may be gone or detached by the time the ads load, so banners are only
            // shown on an added fragment. Load errors are ignored.
            if (mailViewFragment != null && mailViewFragment.isAdded()) {
                // The content is cast to BannersContent, so the ads manager must deliver that type
                // for this location.
                mailViewFragment.showBanners((BannersContent) content);
            }
        }

        @Override
        public void onError() {

        }
    }

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showCategoryChangeDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.BooleanCallback> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            MailViewFragment mailViewFragment = getOwnerOrThrow();
            // With no message loaded there is no sender to look up, and the event completes at
            // once.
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
                    // The footer is redrawn only when the contact flag actually changes.
                    if (fragment.contactAdded != value) {
                        fragment.contactAdded = value;
                        fragment.updateFooter();
                    }
                }
            };


        }
    }

    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, ContentPlaceholder> {

        protected SaveAsPdfEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            // The superclass check runs first, so saving happens only after it returns without
            // throwing.
            super.access(callBack);
            getOwnerOrThrow().saveMessageToDirectory();
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment owner) {
            return new ContentPlaceholder();
        }
    }

    private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, ContentPlaceholder> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            // The superclass check runs before the browser is opened. The transition is overridden
            // right after starting the activity so it applies to that launch.
            super.access(callBack);
            MailViewFragment fragment = getOwnerOrThrow();

            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // This asks the file browser to offer folder selection only.
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull MailViewFragment owner) {
            return new ContentPlaceholder();
        }
    }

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
                    // Items and actions are parallel arrays indexed by the tapped position, so the
                    // order in buildDialogItems must match the order of the runnables here. The
                    // fifth runnable can only be reached when the cloud item was added.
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
            // The cloud item is appended last and only when the attachment is an Attach, so the
            // cast in the fifth action only runs for an Attach.
            if (ProductFlavor.isCloudSupported() && dataManager.executeForAll(ContactsCommand.CLOUD_SAVE) && mAttachInformation instanceof Attach) {
                // Quantity 1 selects the singular form of the plural string.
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
                            // Save writes straight to the repository's root directory without
                            // asking for a folder.
                            DirectoryRepository repository = DirectoryRepository.getInstance(fragment.getContext());
                            File directory = repository.getRootDirectory();
                            String savePath = directory.getAbsolutePath();
                            fragment.executeEvent(new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.accountEmail, savePath));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // The attachment is remembered here, and the folder picked in the file
                            // browser is delivered later through attachActionHolder.
                            fragment.attachActionHolder.setAttachSource(mAttachInformation);
                            fragment.openFileBrowser();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Share and open pass a null save path, and the message sender is
                            // passed as the account name.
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

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ContentAdapter.FooterCallback adapterListener;

        BannerScrollListener(@NonNull ContentAdapter.FooterCallback adapterListener) {
            this.adapterListener = adapterListener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int i, int i1) {
            adapterListener.onFooterScrolled();
            // The listener always returns LISTENING and forwards every scroll to the footer
            // callback.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class BottomAdPlacement extends BannerLayout {

        BottomAdPlacement(Context context, AdLocation.Type type, BannersListener listener) {
            super(context, type, listener);
        }

        @Override
        void onBannerLayout(BannersAdapter.BannerHolder holder, RectF dstToUpdate) {
            // Banner bounds are computed from the footer sections, not from the banner's own
            // position.
            footerSections.computeBounds(holder.itemView, dstToUpdate);
        }
    }

    private static class DfpBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // The container is inflated without a parent, and the ad view is then added to it
            // filling the width and wrapping its height.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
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

    /**
     * Callback that ignores every event.
     */
    private static class EmptyContentListener implements MailViewCallback {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onContentAvailable(MailMessageContent content, @Nullable BannersContent bannerContent, @Nullable BannersContent adViewContent) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onNoContent() {
        }
    }

}
