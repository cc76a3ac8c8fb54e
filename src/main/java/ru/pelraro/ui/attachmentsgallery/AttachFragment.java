/*
 * Shows one mail attachment as a page of the attachments gallery, leaving the layout, the preview
 * drawable, the target rect and the content, error and loading states to its subclasses. create
 * picks the subclass from the attach type, and onCreate reads the holder, mail id, account and
 * sender from the arguments and picks a loading strategy. onCreateView either animates the page
 * open from the thumbnail's screen position or sets the views up at once. Downloading runs through
 * LoadAttachEvent, which hands the cancel command, progress and result file back to the fragment.
 * Menu actions need the downloaded file and go through storage-permission-checking events, and
 * back press closes the page with a reverse animation or a plain finish.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cmd.server.DownloadAttachmentsCommand;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.PageBounds;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.ui.BackPressHandler;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.SaveSingleAttachToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.fragments.PermissionStateListener;
import ru.pelraro.ui.fragments.adapter.AttachInfoBinder;
import ru.pelraro.ui.fragments.adapter.AttachThumbnails;
import ru.pelraro.ui.fragments.adapter.InfoFactory;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;
import ru.pelraro.ui.fragments.mailbox.SnackbarDispatcher;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.view.AnimatingView;
import ru.pelraro.util.DeviceYearClass;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.util.signal_indicator.QualityActionSelector;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.utils.FileSizeFormatter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils2;
import ru.pelraro.utils.immerse.ImmerseEffect;

@LogConfig(logLevel = Level.D, logTag = "AttachFragment")
public abstract class AttachFragment extends BaseMailboxFragment
        implements PreviewAnimationObservable, AttachPage, PermissionStateListener, BackPressHandler {

    private final static Log log = Log.getLog(AttachFragment.class);

    /**
     * One instance, reused as the snackbar's retry action in retrySaveToCloud; tapping it calls
     * saveToCloud again.
     */
    private final SaveToCloudClickListener cloudClickListener = new SaveToCloudClickListener();
    /**
     * Set once in onCreate by createAttachLoader. The chosen subclass decides whether loading
     * starts from onCreating (when the view is created) or from onVisible (when the page is
     * shown).
     */
    private AttachLoader attachLoader;
    /**
     * Found on the activity in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is detached; every use checks it first.
     */
    @Nullable
    private PreviewCallbacks callbacks;
    @Nullable
    private PreviewAnimationObservable.AnimationListener previewListener;
    private View unknownFileContainer;
    private View errorLoadingContainer;
    private View permissionDeniedContainer;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private Button cancelButton;
    private Button retryButton;
    private Button openButton;
    private View unsupportedFormatMessage;
    private View unknownFileSizeView;
    private View.OnClickListener cancelClickListener;
    private AttachPagerAdapter.AttachHolder attachHolder;
    /**
     * Result of a successful load, and the source for open, share and save. It counts as present
     * only while it exists and is non-empty (see hasDownloadedFile). It is saved to and restored
     * from the instance state.
     */
    private File downloadedFile;
    /**
     * True from the start of the open animation until it ends or is cancelled; exposed through
     * isAnimating.
     */
    private boolean animating = false;
    /**
     * Records the last fraction the open animation reached, so a close started mid-open can run
     * for a matching share of the full duration.
     */
    private RecordingInterpolator openInterpolator;
    /**
     * True for a fresh, current page with preview info; while true, views passed to
     * setViewsVisibleAnimated fade in instead of appearing at once. onOpenAnimationEnd clears it,
     * and startCloseAnimation sets it again.
     */
    private boolean shouldAnimateIn;
    /**
     * Set when the close animation starts; saved in the instance state so a recreated activity
     * finishes at once instead of showing the page again.
     */
    private boolean closeRequested;
    private boolean restoredFromState = false;
    private AnimatingView animatingView;
    private RelativeLayout animatingViewLayout;
    private View whiteView;
    private RelativeLayout whiteViewLayout;
    private RelativeLayout fakeWindowBackground;
    /**
     * Start and end of the open/close transition, in the animating layout's coordinates. saveRects
     * fills both: the start rect from the thumbnail's screen position, the end rect from the
     * subclass's getTargetRect.
     */
    private Rect startRect;
    private Rect endRect;
    /**
     * Permissions reported as denied for this page. While non-empty, the permission-denied state
     * is shown, the open animation is skipped and shouldAnimateOpen returns false.
     */
    private EnumSet<Permission> deniedPermissions = EnumSet.noneOf(Permission.class);
    private String mailId;
    private String mailAccount;
    private String from;
    /**
     * Non-null once a close has started. It keeps startCloseAnimation from building a second close
     * and makes setViewsVisibleAnimated ignore requests to show views.
     */
    private AnimatorSet closeAnimator;
    private AnimatorSet openAnimator;

    /**
     * Throws when there are no arguments. The holder's attach decides the subclass: images get
     * ImageFragment, everything else UnknownFileAttachmentFragment. The same bundle is passed on
     * so onCreate reads the same keys.
     */
    public static AttachFragment create(Bundle arguments) {
        if (arguments == null) {
            throw new IllegalArgumentException("Arguments not found");
        }
        AttachPagerAdapter.AttachHolder attachHolder = (AttachPagerAdapter.AttachHolder) arguments.getSerializable("attach_holder");
        AttachFragment fragment = AttachThumbnails.isImage(attachHolder.getAttach()) ? new ImageFragment() : new UnknownFileAttachmentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must provide PreviewCallbacks for the page to report readiness; without
        // them callbacks stays null and those notifications are skipped.
        callbacks = ActivityUtils.find(activity, AttachFragment.PreviewCallbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        createAttachLoader();
        attachHolder = (AttachPagerAdapter.AttachHolder) arguments.getSerializable("attach_holder");
        mailId = arguments.getString("mail_id");
        mailAccount = arguments.getString("mail_account");
        from = arguments.getString("from");
        // The storage permission is checked each time the page is created. On denial the event
        // dispatches the real permission state to every listener fragment, this one included,
        // which fills deniedPermissions.
        executeEvent(new CheckPermissionAndNotifyEvent(this));
        restoredFromState = savedInstanceState != null;
        // Example: a page first shown from a tapped thumbnail (no saved state, preview info
        // present, current page) animates in; the same page recreated after rotation, or a
        // neighbour page, does not.
        shouldAnimateIn = !restoredFromState && getPreviewInfo() != null && isCurrent();
        // A close was under way when the state was saved, so the recreated activity is finished
        // instead of showing the page.
        if (savedInstanceState != null && savedInstanceState.getBoolean("close_requested")) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        attachHolder.clearFragment();
        super.onDestroy();
    }

    private void createAttachLoader() {
        Callable<Void> creatingLoaderFactory = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Even on a good connection, devices whose year class is 2013 or lower defer
                // loading until the page is visible. Example: a 2012-class device gets
                // VisibleLoader, a 2015-class device gets CreatingLoader.
                attachLoader = DeviceYearClass.get() <= 2013 ? new VisibleLoader(AttachFragment.this) : new CreatingLoader(AttachFragment.this);
                return null;
            }
        };
        Callable<Void> visibleLoaderFactory = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                attachLoader = new VisibleLoader(AttachFragment.this);
                return null;
            }
        };
        // Loading starts on creation only with a good connection; otherwise it waits until the page is visible.
        new QualityActionSelector.Builder<Void>(getContext())
                .setDefault(visibleLoaderFactory)
                .add(ConnectionQuality.GOOD, creatingLoaderFactory)
                .build()
                .execute();
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    /**
     * Whether the holder marks this page as the gallery's current one; it controls animation,
     * readiness callbacks and the black window background.
     */
    protected boolean isCurrent() {
        return attachHolder.isCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // findViews must run right after inflating, because every view field used below and by
        // subclasses is set there.
        final View root = inflater.inflate(getLayoutId(), container, false);
        findViews(root);
        log.d("bitmap. onCreateView" + this);
        View attachContainer = root.findViewById(R.id.attach_container);
        ImageLoader avatarLoader = Locator.from(getActivity()).locate(ImageLoaderRepository.class).getImageLoader(mailAccount);
        AttachInfoBinder infoBinder = new AttachInfoBinder(getActivity(), avatarLoader);
        infoBinder.bind(attachContainer, getAttach());
        // The animated path is taken only when the thumbnail can be shown. onCreating starts the
        // download at once for a CreatingLoader, so loading overlaps the animation.
        if (shouldAnimateIn && AttachThumbnails.hasThumbnail(attachContainer, getAttach())) {
            getAttachLoader().onCreating();
            final View previewContainer = root.findViewById(R.id.preview_container);
            // Waits for the first pre-draw so the preview container and subclass views are
            // measured before rects are read. The listener removes itself first, so showPreview
            // runs once.
            previewContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    previewContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    showPreview(root, savedInstanceState);
                    return true;
                }
            });
        } else {
            // Without an animation the page is ready at once: callbacks are told first, then views
            // are bound and the menu is requested.
            notifyCallbacks();
            setupViews(savedInstanceState, root);
            updateOptionsMenu();
        }
        return root;
    }

    private void notifyCallbacks() {
        // Only the current page reports readiness, so neighbour pages created by the pager stay
        // silent.
        if (callbacks != null && isCurrent()) {
            callbacks.onViewReady();
        }
    }

    private void showPreview(final View root, final Bundle savedInstanceState) {
        // The open animation needs measured subclass views and no denied permissions; otherwise
        // the page is set up directly and no animation runs.
        if (isMeasured() && !hasDeniedPermissions()) {
            log.d("ImageFragment: bitmap. measured");
            startOpenAnimation();
        } else {
            log.d("ImageFragment: bitmap. not measured");
            setupViews(savedInstanceState, root);
        }
    }

    protected void saveRects() {
        startRect = getStartRect();
        endRect = getTargetRect();
    }

    /**
     * Order matters: the rects are read first because the white view is placed at startRect, and
     * the clip bounds use the animating layout's current visible rect.
     */
    private void prepareAnimation() {
        saveRects();
        setAnimatingViewDrawable();
        setWhiteViewBounds(startRect);
        updateClipBounds();
    }

    protected void prepareOpen() {
        // The window background is made transparent so the fake background's color animation is
        // visible. Each bounds change of the animating view re-reads both rects and reapplies
        // endRect, keeping the target in step with layout changes.
        setWindowBackgroundColor(0);
        prepareAnimation();
        getAnimatingView().setBoundsListener(new AnimatingView.BoundsListener() {
            @Override
            public void onBoundsChanged(int left, int top, int right, int bottom) {
                onAnimatingViewUpdated();
            }
        });
    }

    /**
     * setClipBounds exists only from API 18, which is why the lint check is suppressed here.
     */
    @SuppressLint("NewApi")
    protected void updateClipBounds() {
        whiteViewLayout.setClipBounds(getClipRect());
    }

    protected Rect getClipRect() {
        Rect animatingViewRect = new Rect();
        animatingViewLayout.getGlobalVisibleRect(animatingViewRect);
        // Clips the white view's layout from below the toolbar to the animating layout's right and
        // bottom edges. Example: toolbar height 56 px and a visible rect ending at (1080, 1920)
        // give Rect(0, 56, 1080, 1920).
        return new Rect(0, getResources().getDimensionPixelSize(R.dimen.toolbar_min_height), animatingViewRect.right, animatingViewRect.bottom);
    }

    /**
     * The preview info holds the thumbnail's screen position; subtracting the layout's screen
     * position converts it into layout coordinates. Example: thumbnail at (100, 400) sized
     * 200x150, layout at (0, 80) on screen, gives Rect(100, 320, 300, 470).
     */
    private Rect getStartRect() {
        int[] parentPos = new int[2];
        animatingViewLayout.getLocationOnScreen(parentPos);
        int startX = getPreviewInfo().startX - parentPos[0];
        int startY = getPreviewInfo().startY - parentPos[1];
        return new Rect(startX, startY, startX + getPreviewInfo().width, startY + getPreviewInfo().height);
    }

    /**
     * Closing starts from the fake background's current color; a missing drawable or plain white
     * falls back to the subclass's default color.
     */
    private int getBackgroundColor() {
        final ColorDrawable windowBackground = (ColorDrawable) fakeWindowBackground.getBackground();
        if (windowBackground != null && windowBackground.getColor() != Color.WHITE) {
            return windowBackground.getColor();
        } else {
            return getDefaultBackgroundColor();
        }
    }

    /**
     * Turns a Rect into RelativeLayout params: the size is the rect's width and height, and the
     * position comes from the left and top margins. Example: Rect(100, 320, 300, 470) gives a
     * 200x150 view with margins 100 and 320.
     */
    private void setWhiteViewBounds(Rect bounds) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bounds.right - bounds.left,
                bounds.bottom - bounds.top
        );
        layoutParams.setMargins(bounds.left, bounds.top, 0, 0);
        whiteView.setLayoutParams(layoutParams);
    }

    private void startOpenAnimation() {
        prepareOpen();

        // The new set replaces any earlier one; startCloseAnimation cancels and drops it if back
        // is pressed before it ends.
        openAnimator = new AnimatorSet();
        openAnimator.addListener(new AnimatorListenerAdapter() {

            // Animator calls onAnimationEnd after onAnimationCancel as well. This flag keeps a
            // cancelled open from running onOpenAnimationEnd.
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                log.d("bitmap. endAnim " + isAdded());
                animating = false;
                if (!cancelled && isAdded()) {
                    onOpenAnimationEnd();
                }
                notifyAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                animating = false;
                notifyAnimationEnd();
            }

        });

        // The hosting activity must implement Animator.AnimatorListener; the cast throws
        // otherwise. It receives the same start and end events as the listener above.
        Animator.AnimatorListener enterAnimationListener = (Animator.AnimatorListener) getActivity();
        openAnimator.addListener(enterAnimationListener);

        // AnimatorSet applies its own interpolator and duration to every child, so the recording
        // interpolator sees every fraction and all subclass animators run for getOpenDuration.
        openAnimator.playTogether(buildOpenAnimators(startRect, endRect));

        openInterpolator = new RecordingInterpolator();
        openAnimator.setInterpolator(openInterpolator);
        openAnimator.setDuration(getOpenDuration());
        openAnimator.start();
        // notifyAnimationStart comes after start, so a preview listener sees the animation already
        // running.
        animating = true;

        log.d("bitmap. startAnimation");
        notifyAnimationStart();
    }

    private void notifyAnimationEnd() {
        if (getPreviewListener() != null) {
            getPreviewListener().onAnimationFinished();
        }
    }

    private void notifyAnimationStart() {
        if (getPreviewListener() != null) {
            getPreviewListener().onAnimationStarted();
        }
    }

    protected boolean isAnimating() {
        return animating;
    }

    /**
     * The base open animation only fades the fake background from transparent white to the default
     * color. Subclasses override it to add bounds animators that use the two rects.
     */
    protected List<Animator> buildOpenAnimators(Rect startRect, Rect endRect) {
        return Arrays.asList(
                createBackgroundColorAnimator(Color.argb(0, 255, 255, 255), getDefaultBackgroundColor(), getOpenDuration())
        );
    }

    /**
     * ArgbEvaluator blends each channel separately; plain int evaluation would step through the
     * packed values and pass through unrelated colors. The property name resolves to
     * setBackgroundColor on the fake background.
     */
    protected ObjectAnimator createBackgroundColorAnimator(int initialColor, int color, long duration) {
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(fakeWindowBackground, "backgroundColor", initialColor, color);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(duration);
        return colorAnimator;
    }

    /**
     * The button and message lookups are scoped to the unknown-file container, so the layout must
     * place them inside it; any id missing from the layout leaves its field null.
     */
    protected void findViews(View view) {
        errorLoadingContainer = view.findViewById(R.id.error_loading_container);
        permissionDeniedContainer = view.findViewById(R.id.permission_denied_container);
        progressBar = (ProgressBar) view.findViewById(R.id.determinate_progress);
        progressMessage = (TextView) view.findViewById(R.id.progress_message);
        unknownFileContainer = view.findViewById(R.id.unknown_file_container);
        cancelButton = (Button) unknownFileContainer.findViewById(R.id.cancel_btn);
        retryButton = (Button) unknownFileContainer.findViewById(R.id.retry_loading_btn);
        openButton = (Button) unknownFileContainer.findViewById(R.id.open_btn);
        unsupportedFormatMessage = unknownFileContainer.findViewById(R.id.unsupported_file_format_message);
        unknownFileSizeView = unknownFileContainer.findViewById(R.id.unknown_file_size);
        whiteView = view.findViewById(R.id.white_view);
        fakeWindowBackground = (RelativeLayout) view.findViewById(R.id.fake_window_background);
        animatingView = (AnimatingView) view.findViewById(R.id.animating_image_view);
        animatingViewLayout = (RelativeLayout) view.findViewById(R.id.animating_image_view_layout);
        whiteViewLayout = (RelativeLayout) view.findViewById(R.id.white_view_layout);
    }

    protected void setupViews(Bundle savedInstanceState, View view) {
        // The window turns black only for the current page or a restored one; neighbour pages
        // built in the background leave the window as it is.
        if (isCurrent() || savedInstanceState != null) {
            setWindowBackgroundColor(Color.BLACK);
        }
        bindFileInfo();
        bindButtons();
        restoreState(savedInstanceState);
        updateAttachLinkIcon(view);
        updateOptionsMenu();
    }

    protected void setWindowBackgroundColor(int color) {
        // A new ColorDrawable replaces the decor view's background on each call; 0 makes it fully
        // transparent for the animations.
        final ColorDrawable windowBackground = new ColorDrawable(color);
        getActivity().getWindow().getDecorView().setBackgroundDrawable(windowBackground);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Subclass items are inflated first, then the gallery-wide extra items.
        inflater.inflate(getMenuId(), menu);
        inflater.inflate(R.menu.attachments_gallery_additional, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items acting on the single file are enabled only once it is downloaded. The cloud item
        // and the two all-attachments items are left as they are.
        for (int i = 0; i < menu.size(); i++) {
            if (isRegularMenuItem(menu.getItem(i).getItemId())) {
                menu.getItem(i).setEnabled(hasDownloadedFile());
            }
        }

        // The cloud item is dropped when the data manager reports that saving to the cloud is not
        // supported.
        MenuItem saveToCloudItem = menu.findItem(R.id.toolbar_action_save_to_cloud);
        if (saveToCloudItem != null) {
            CommonDataManager dataManager = CommonDataManager.from(getActivity());
            boolean available = dataManager.isFeatureSupported(ContactsCommand.SAVE_TO_CLOUD);
            if (!available) {
                menu.removeItem(saveToCloudItem.getItemId());
            }
        }
    }

    /**
     * Identifies the three items that do not depend on this page's downloaded file.
     */
    private static boolean isRegularMenuItem(int itemId) {
        List<Integer> excluded = Arrays.asList(R.id.toolbar_action_save_to_cloud,
                R.id.toolbar_action_share_all_attachments,
                R.id.toolbar_action_save_all_attachments);
        return !excluded.contains(itemId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open, save-as and share go through events that check the storage permission first. Plain
        // save calls saveAttachTo, which itself checks through CopyAttachEvent.
        switch (item.getItemId()) {
            case R.id.toolbar_action_open: {
                executeEvent(new OpenAttachWithChoiceEvent(this));
                return true;
            }
            case R.id.toolbar_action_save_attach: {
                File directory = DirectoryRepository.from(getContext()).getSaveDirectory();
                saveAttachTo(directory);
                return true;
            }
            case R.id.toolbar_action_save_as: {
                executeEvent(new SaveAsAttachEvent(this));
                return true;
            }
            case R.id.toolbar_action_share: {
                executeEvent(new ShareAttachEvent(this));
                return true;
            }
            case R.id.toolbar_action_save_to_cloud: {
                saveToCloud();
                return true;
            }
            default: {
                super.onOptionsItemSelected(item);
                return false;
            }
        }
    }

    /**
     * Only real Attach instances can be saved to the cloud; other attachment kinds get an error
     * message. The result returns through onRequestResult with SAVE_TO_CLOUD.
     */
    @Analytics
    public void saveToCloud() {
        AttachInformation attachInformation = getAttach();
        if (attachInformation instanceof Attach) {
            FragmentManager fragmentManager = getFragmentManager();
            // An existing dialog with the tag is reused, so repeated taps do not add a second one;
            // commitAllowingStateLoss lets the dialog be added even after state has been saved.
            SaveToCloudBaseProgress dialog = (SaveToCloudBaseProgress) fragmentManager.findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
            if (dialog == null) {
                dialog = SaveSingleAttachToCloudProgress.newInstance((Attach) getAttach());
                dialog.setResultTarget(this, RequestCode.SAVE_TO_CLOUD);
                fragmentManager.beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
            }
        } else {
            ErrorReporter.from(getContext())
                    .builder()
                    .setMessage(R.string.save_to_cloud_unsupported_attachments_one)
                    .show();
        }
        // The analytics event is logged only while the fragment is added; when detached the
        // context is an AnalyticsContext and logging is skipped. The other actions below use the
        // same pattern.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Action", "SaveToCloud");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Message_Attach_Action", attrs);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both visibility flags are read from the live views, so this must run while the views
        // exist.
        outState.putBoolean("need_show_error_area", isErrorAreaVisible());
        outState.putBoolean("loading_processed", isProgressVisible());
        outState.putSerializable("new_success_download_for_file_custom", downloadedFile);
        // closeRequested is stored under its own key. onCreate reads it to finish a restored
        // activity, and restoreViews reads the error flag to pick the error state.
        outState.putBoolean("close_requested", closeRequested);
    }

    protected abstract int getLayoutId();

    abstract int getMenuId();

    @Analytics
    public void openExternal(boolean showChooser) {
        if (hasDownloadedFile()) {
            Intent intent = createOpenIntent(downloadedFile);
            intent = showChooser ? Intent.createChooser(intent, "Open") : intent;
            startExternalActivity(intent);
        } else {
            showErrorState();
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Action", "OpenExternal");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Message_Attach_Action", attrs);
        }
    }

    @Analytics
    public void shareAttach() {
        // Sharing always goes through a chooser; with no usable file the error state is shown
        // instead.
        if (hasDownloadedFile()) {
            Intent intent = createShareIntent(downloadedFile);
            intent = Intent.createChooser(intent, "Share");
            startExternalActivity(intent);
        } else {
            showErrorState();
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Action", "Share");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Message_Attach_Action", attrs);
        }
    }

    @Analytics
    public void saveAttachTo(File targetDir) {
        if (hasDownloadedFile()) {
            File dest = buildTargetFile(targetDir, getAttach());
            executeEvent(new CopyAttachEvent(this, targetDir, downloadedFile, dest));
        } else {
            showErrorState();
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Action", "Save");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Message_Attach_Action", attrs);
        }
    }

    @Analytics
    public void saveAttachAs() {
        Intent intent = new Intent(getActivity(), MailFileBrowserActivity.class);
        intent.putExtra("extra_only_folder", true);
        startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT.id());
        getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Action", "SaveAs");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Message_Attach_Action", attrs);
        }
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SAVE_TO_CLOUD: {
                // The cloud dialog signals a retry by finishing as cancelled with the retry extra
                // set; a cancel without it does nothing.
                if (resultCode == Activity.RESULT_CANCELED) {
                    boolean retry = data != null && data.getBooleanExtra("retry", false);
                    if (retry) {
                        retrySaveToCloud();
                    }
                }
                break;
            }
            case SAVE_ATTACHMENT: {
                if (resultCode == Activity.RESULT_OK) {
                    // On success the picker returns the folder path as a string extra.
                    String saveFolder = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    log.d("Directory is '" + saveFolder + "' to which downloaded attach will be saved");
                    saveAttachTo(new File(saveFolder));
                }
                break;
            }
        }
    }

    /**
     * Shows a 1500 ms message with a retry action that calls saveToCloud again; the message goes
     * through the activity when it is a MailboxViewFragment and through the fragment's dispatcher
     * otherwise.
     */
    private void retrySaveToCloud() {
        SearchDialogOption option = new SearchDialogOption()
                .setMessage(getString(R.string.save_to_cloud_unable_to_upload_one))
                .setAction(getString(R.string.retry), cloudClickListener)
                .setDuration(1500);
        if (getActivity() instanceof MailboxViewFragment) {
            ((MailboxViewFragment) getActivity()).showSnackbar(option);
        } else {
            SnackbarDispatcher.from(this).showSnackbar(option);
        }
    }

    public boolean hasDownloadedFile() {
        // An empty file counts as missing, so a zero-length download leaves the menu items
        // disabled and actions show the error state.
        return downloadedFile != null && downloadedFile.exists() && downloadedFile.length() > 0;
    }

    public void updateOptionsMenu() {
        // Does nothing while detached; once the options menu flag is set, the host builds the menu
        // through onCreateOptionsMenu.
        if (getActivity() != null) {
            setHasOptionsMenu(true);
        }
    }

    protected boolean needShowErrorArea(Bundle savedState) {
        // A null bundle, such as a fresh page or a call from onOpenAnimationEnd, means no saved
        // error.
        return savedState != null && savedState.getBoolean("need_show_error_area", false);
    }

    protected boolean hasDeniedPermissions() {
        return !deniedPermissions.isEmpty();
    }

    private boolean isProgressVisible() {
        return (progressBar != null) && (progressBar.getVisibility() == View.VISIBLE);
    }

    protected AttachInformation getAttach() {
        return attachHolder.getAttach();
    }

    protected final View getUnknownFileContainer() {
        return unknownFileContainer;
    }

    protected final View getPermissionDeniedContainer() {
        return permissionDeniedContainer;
    }

    protected final ProgressBar getProgressBar() {
        return progressBar;
    }

    protected final TextView getProgressMessage() {
        return progressMessage;
    }

    protected final View getOpenButton() {
        return openButton;
    }

    protected final View getCancelButton() {
        return cancelButton;
    }

    protected final View getRetryButton() {
        return retryButton;
    }

    protected final View getUnsupportedFormatMessage() {
        return unsupportedFormatMessage;
    }

    protected final View getUnknownFileSizeView() {
        return unknownFileSizeView;
    }

    private void showPermissionDeniedState() {
        // The container and size show at once. The other views pass visible=false, so they are set
        // to INVISIBLE at once as well, with no fade.
        setViewsVisible(true, getUnknownFileContainer(), getPermissionDeniedContainer(), getUnknownFileSizeView());
        setViewsVisibleAnimated(false, getErrorLoadingContainer(), getProgressBar(), getProgressMessage(), getOpenButton(), getCancelButton(), getUnsupportedFormatMessage());
    }

    protected final View getErrorLoadingContainer() {
        return errorLoadingContainer;
    }

    protected void onFileLoaded(File file) {
        // The file is stored before the menu is invalidated, so onPrepareOptionsMenu already sees
        // it and enables the items.
        setDownloadedFile(file);
        invalidateMenu();
        showContent();
    }

    protected void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void retryLoading() {
        // reload clears the loader's loaded flag, so a new load event is issued even if an earlier
        // command was created. Without an attach only the loading state is shown.
        showLoading();
        if (getAttach() != null) {
            getAttachLoader().reload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Notifies only when this request asked for exactly one permission and storage access is
        // now granted; otherwise, if the system will no longer ask, the
        // permission-cannot-be-requested handling runs.
        if (requestCode == RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id() && permissions.length == 1 && Permission.WRITE_EXTERNAL_STORAGE.isGranted(getContext())) {
            notifyPermissionGranted(Permission.WRITE_EXTERNAL_STORAGE);
        } else if (Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(getActivity())) {
            onPermissionCannotBeRequested(Permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Despite its name, this sends each PermissionStateListener fragment granted or denied
     * depending on the permission's actual state. It loops over a copy so listeners that change
     * the fragment list do not disturb the loop.
     */
    private void notifyPermissionGranted(Permission permission) {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            ArrayList<Fragment> copy = new ArrayList<>(fragments);
            for (Fragment fragment : copy) {
                if (fragment instanceof PermissionStateListener) {
                    if (permission.isGranted(getContext())) {
                        ((PermissionStateListener) fragment).onPermissionGranted(permission);
                    } else {
                        ((PermissionStateListener) fragment).onPermissionDenied(permission);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(Permission permission) {
        // The denial is recorded even while detached; restoreViews shows the denied state later
        // when the views are set up.
        deniedPermissions.add(permission);
        if (isAdded()) {
            showPermissionDeniedState();
        }
    }

    @Override
    public void onPermissionGranted(Permission permission) {
        // Clears every denied permission, not just this one, then hides the denied container and
        // restarts loading. Readiness is reported only for the page the user sees.
        deniedPermissions.clear();
        setViewsVisibleAnimated(false, getPermissionDeniedContainer());
        retryLoading();
        if (getCallbacks() != null && getUserVisibleHint()) {
            getCallbacks().onViewReady();
        }
    }

    private void restoreFile(Bundle savedState) {
        if (savedState != null) {
            File newFile = (File) savedState.getSerializable("new_success_download_for_file_custom");
            if (newFile != null) {
                // A saved file that has since been deleted or emptied is dropped. A missing key
                // leaves downloadedFile unchanged.
                newFile = (newFile.exists() && newFile.length() > 0) ? newFile : null;
                setDownloadedFile(newFile);
            }
        }
    }

    protected void restoreViews(Bundle savedState) {
        // Priority: content, then permission denied, then loading, then error. Example: a saved
        // error flag with a file on disk and nothing denied still shows the error; no flag, no
        // file and nothing denied shows loading and asks the loader to start.
        if (!needShowErrorArea(savedState) && hasDownloadedFile()) {
            log.d("ImageFragment: bitmap. restore views. show content");
            showContent();
        } else if (hasDeniedPermissions()) {
            log.d("ImageFragment: bitmap. restore views. show permission denied");
            showPermissionDeniedState();
        } else if (!needShowErrorArea(savedState)) {
            log.d("ImageFragment: bitmap. restore views. show loading");
            showLoading();
            getAttachLoader().onCreating();
        } else {
            log.d("ImageFragment: bitmap. restore views. show error");
            showError();
        }
    }

    private void bindCancelClick() {
        // cancelClickListener stays null until setCancelCommand runs, so the button may have no
        // handler yet; showLoadingWithCancel binds its own listener later.
        Button cancelLoadingButton = (Button) unknownFileContainer.findViewById(R.id.cancel_btn);
        cancelLoadingButton.setOnClickListener(cancelClickListener);
    }

    private void bindRetryClick() {
        getRetryButton().setOnClickListener(new RetryClickListener());
    }

    private void bindOpenClick() {
        Button openThisTypeFileBtn = (Button) unknownFileContainer.findViewById(R.id.open_btn);
        openThisTypeFileBtn.setOnClickListener(new OpenClickListener());
    }

    private void bindRequestPermissionClick() {
        Button grantPermissionButton = (Button) permissionDeniedContainer.findViewById(R.id.request_permission_btn);
        grantPermissionButton.setOnClickListener(new RequestPermissionClickListener());
    }

    private void setCancelCommand(CancelableCommand command) {
        // Only stores the listener; the button gets it on the next bindCancelClick.
        cancelClickListener = new CancelClickListener(command);
    }

    protected void resetButtons() {
        setActionButtonsVisible(false);
    }

    protected void setActionButtonsVisible(boolean visible) {
        // The unsupported message appears only when buttons are asked to be visible and the type
        // is unsupported; in every other case the Open button is shown. Example: resetButtons
        // passes false, so Open is shown and the message hidden.
        boolean fileTypeIsUnsupported = ContentCleaner.isUnsupportedFileType(getActivity(), getAttach()) && visible;
        setViewsVisibleAnimated(!fileTypeIsUnsupported, getOpenButton());
        setViewsVisibleAnimated(fileTypeIsUnsupported, getUnsupportedFormatMessage());
    }

    private boolean isErrorAreaVisible() {
        return (errorLoadingContainer.getVisibility() == View.VISIBLE);
    }


    protected AttachLoader getAttachLoader() {
        return attachLoader;
    }

    @Keep
    private String getContentType() {
        return getAttach().getContentType();
    }

    private void updateAttachLinkIcon(View view) {
        ImageView attachlinkIcon = (ImageView) view.findViewById(R.id.unknown_file_attachlink_icon);
        // The link icon shows for attach links and cloud links and is hidden for other
        // attachments.
        boolean isVisible = ContentCleaner.isAttachLink(getAttach()) || ContentCleaner.isCloudLink(getAttach());
        setViewsVisibleAnimated(isVisible, attachlinkIcon);
    }

    private void bindFileInfo() {
        String fileSize = FileSizeFormatter.format(getAttach().getFileSizeInBytes());
        TextView titleTv = (TextView) unknownFileContainer.findViewById(R.id.unknown_file_title);
        TextView fileSizeTv = (TextView) unknownFileContainer.findViewById(R.id.unknown_file_size);
        titleTv.setText(getAttach().getFullName());
        fileSizeTv.setText(fileSize);
        InfoFactory infoFactory = new InfoFactory();
        // The PageBounds from the factory supplies the icon container's background resource
        // through getIndex and the icon image through getLimit.
        PageBounds iconAndBack = (PageBounds) infoFactory.createInfo(ContentCleaner.getFileType(getAttach()), getActivity());
        RelativeLayout iconContainer = (RelativeLayout) unknownFileContainer.findViewById(R.id.unknown_file_icon_container);
        iconContainer.setBackgroundResource(iconAndBack.getIndex());

        ImageView attachIcon = (ImageView) unknownFileContainer.findViewById(R.id.attachment_attach_icon);
        TextView attachExtension = (TextView) unknownFileContainer.findViewById(R.id.attachment_attach_extension);
        // A getLimit of 0 means there is no icon image, so the file's extension is shown as text
        // in its place.
        if (iconAndBack.getLimit() == 0) {
            attachIcon.setVisibility(View.INVISIBLE);
            attachExtension.setVisibility(View.VISIBLE);
            attachExtension.setText(AttachInfoBinder.getExtension(getAttach()));
        } else {
            attachIcon.setVisibility(View.VISIBLE);
            attachExtension.setVisibility(View.INVISIBLE);
            attachIcon.setImageResource(iconAndBack.getLimit());
            // Some file types draw their icon flush with the top, so the top margin is set to zero
            // while the other margins are kept.
            if (InfoFactory.isIconWithoutTopMargin(ContentCleaner.getFileType(getAttach()), getActivity())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attachIcon.getLayoutParams();
                params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                attachIcon.setLayoutParams(params);
            }
        }
    }

    private void bindButtons() {
        bindRetryClick();
        bindOpenClick();
        bindCancelClick();
        bindRequestPermissionClick();
    }

    private void restoreState(Bundle savedState) {
        restoreFile(savedState);
        restoreViews(savedState);
    }

    private void finishWithDeleted() {
        // Ends the gallery with RESULT_CANCELED and the mail_deleted extra; the loading callback's
        // onFailed leads here.
        Intent data = new Intent().putExtra("mail_deleted", true);
        getActivity().setResult(Activity.RESULT_CANCELED, data);
        getActivity().finish();
    }

    private void onLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Without a network the network-unavailable notice is shown as well as the error
            // state; a detached fragment shows nothing.
            if (!NetworkUtils2.isNetworkAvailable(activity)) {
                showNetworkUnavailable((MailboxViewFragment) activity);
            }
            showErrorState();
        }
    }

    private void showErrorState() {
        // The menu is invalidated so items that depend on the file are disabled again.
        invalidateMenu();
        showError();
    }

    private void onFilesLoaded(Map<String, File> previewsOfLoadedAttaches) {
        // Results are keyed by attach name. A missing entry, or a file no longer on disk, counts as
        // a failure.
        File downloadedFile = previewsOfLoadedAttaches.get(attachHolder.getAttach().getFullName());
        if (downloadedFile != null && downloadedFile.exists()) {
            // Free image cache memory when the heap is nearly full.
            if (isMemoryLow(0.90d)) {
                Locator.from(getContext()).locate(AvatarLoader.class).clearCache();
            }
            onFileLoaded(downloadedFile);
        } else {
            onLoadFailed();
        }
    }

    /**
     * Compares the heap currently allocated against a share of the maximum heap. Example:
     * maxMemory 256 MB and totalMemory 240 MB with threshold 0.90 gives 240 > 230.4, so memory
     * counts as low.
     */
    private boolean isMemoryLow(double threshold) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        return (totalMemory > (threshold * maxMemory));
    }

    private void onProgressChanged(long loaded, long total) {
        // A total of 0 is skipped, so there is no division by zero. A negative total still updates
        // the text, but the bar is left alone.
        if (progressBar != null && total != 0) {
            String progressInfo = String.format("%s / %s",
                    Formatter.formatShortFileSize(getActivity(), loaded),
                    Formatter.formatShortFileSize(getActivity(), total));
            progressMessage.setText(progressInfo);
            if (total > 0) {
                // The multiplication is done in long, so large files do not overflow. Example:
                // 3,000,000 of 12,000,000 bytes gives 25.
                int progress = (int) (loaded * 100 / total);
                progressBar.setProgress(progress);
            }
        }
    }

    private void setLoadingCommand(CancelableCommand command) {
        // The loading state with Cancel is shown only while there is no usable file; the menu is
        // refreshed either way.
        if (!hasDownloadedFile()) {
            showLoadingWithCancel(command);
        }

        invalidateMenu();
    }

    private void setDownloadedFile(File downloadedFile) {
        this.downloadedFile = downloadedFile;
    }

    private void showLoadingWithCancel(CancelableCommand command) {
        Button cancelLoadingButton = (Button) unknownFileContainer.findViewById(R.id.cancel_btn);
        // A fresh listener is bound directly to the button, so Cancel works for this command even
        // if cancelClickListener was never bound.
        cancelLoadingButton.setOnClickListener(new CancelClickListener(command));
        showLoading();
    }

    private void startExternalActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter2.from(getContext())
                    .builder()
                    .withTextRes(R.string.application_unavailable_to_open_this_file)
                    .show();
            setActionButtonsVisible(true);
        } catch (SecurityException e) {
            ErrorReporter2.from(getContext())
                    .builder()
                    .withTextRes(R.string.application_unavailable_to_open_this_file)
                    .show();
        }
    }

    protected ObjectAnimator createBoundsAnimator(Drawable drawable, Rect initialRect, Rect endRect, long duration) {
        // Animates the drawable's bounds between the two rects through BoundsProperty and
        // RectEvaluator. When added to the open set, the set's interpolator and duration replace
        // the ones set here.
        ObjectAnimator boundsAnimator =
                ObjectAnimator.ofObject(drawable, new BoundsProperty(), new RectEvaluator(), initialRect, endRect);
        boundsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        boundsAnimator.setDuration(duration);
        return boundsAnimator;
    }

    @Override
    public boolean onBackPressed() {
        boolean delayed = false;
        PreviewCallbacks callbacks = getCallbacks();
        // When the preview is hidden, controls are shown first and the close is delayed by 150 ms.
        // The event is always consumed, so the activity never handles back itself.
        if (callbacks != null && !callbacks.isPreviewVisible()) {
            onBeforeClose();
            delayed = true;
        }
        // An animated close is used only for pages that had preview info, were not restored and
        // have no denied permissions; otherwise the activity just finishes.
        if (shouldAnimateOpen()) {
            runAction(delayed, new CloseAnimatedAction());
        } else {
            runAction(delayed, new FinishAction());
        }
        return true;
    }

    private void runAction(boolean delayed, FragmentAction<AttachFragment> action) {
        if (delayed) {
            // The delayed action holds the fragment weakly and runs only if it is still added when
            // the delay expires.
            new Handler().postDelayed(new ActionWeakWrapper<AttachFragment>(this, action), 150L);
        } else {
            action.accept(this);
        }
    }

    protected void onBeforeClose() {
        updateOptionsMenu();
        final PreviewCallbacks callbacks = getCallbacks();
        if (callbacks != null) {
            // Shows the immersive controls again before closing, when the callbacks provide an
            // immerse effect.
            if (callbacks.getImmerseEffect() != null) {
                callbacks.getImmerseEffect().showControls(true);
            }
        }
    }

    protected void startCloseAnimation() {
        closeRequested = true;
        // Only the first call builds and starts the close; closeRequested is set on every call.
        if (closeAnimator == null) {
            shouldAnimateIn = true;
            prepareClose();
            // The activity must be an AttachmentGalleryActivity; it is told the close is starting
            // before the animators are built.
            if (isAdded()) {
                ((AttachmentGalleryActivity) getActivity()).onStartClosing();
            }
            closeAnimator = new AnimatorSet();
            closeAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The activity finishes when the close ends, unless the fragment has already
                    // been removed.
                    if (isAdded()) {
                        getActivity().finish();
                    }
                }

            });
            Animator.AnimatorListener exitAnimationListener = (Animator.AnimatorListener) getActivity();
            closeAnimator.addListener(exitAnimationListener);

            final List<Animator> animators = buildCloseAnimators(startRect, endRect);
            closeAnimator.playTogether(animators);
            closeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The close lasts 200 ms scaled by how far the open animation got; see
            // getAnimationScale.
            closeAnimator.setDuration(getAnimationDuration());
            closeAnimator.start();
        }
        // The open animation is cancelled only after the close has started. Its cancel listener
        // keeps onOpenAnimationEnd from rebuilding the views mid-close.
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator = null;
        }
    }

    protected float getAnimationScale() {
        // Returns the last fraction the open interpolator saw, or 1 if no open animation ran.
        // Example: back pressed halfway through opening gives 0.5, so the close runs 100 ms.
        return openInterpolator == null ? 1f : openInterpolator.getValue();
    }

    protected abstract Drawable getPreviewDrawable();

    protected void prepareClose() {
        setWindowBackgroundColor(0);
        // The rects are read and endRect applied only when no open animator is held; otherwise the
        // state left by the open animation is reused.
        if (openAnimator == null) {
            prepareAnimation();
            applyRect(endRect);
        }
    }

    @Nullable
    public PreviewAnimationObservable.AnimationListener getPreviewListener() {
        return previewListener;
    }

    @Override
    public void setAnimationListener(PreviewAnimationObservable.AnimationListener previewListener) {
        this.previewListener = previewListener;
    }

    protected void setViewsVisibleAnimated(boolean visible, View... views) {
        // An empty or null list does nothing. Once closing has started, requests to show views are
        // ignored entirely, so nothing reappears during the close.
        if (views == null || views.length <= 0) {
            return;
        }

        if (closeAnimator != null && visible) {
            return;
        }

        for (View v : views) {
            if (v != null) {
                // Showing fades in only while shouldAnimateIn is set and the view is not already
                // visible; hiding is always immediate and uses INVISIBLE, so layout space is kept.
                if (visible && shouldAnimateIn) {
                    if (v.getVisibility() != View.VISIBLE) {
                        fadeIn(v);
                    }
                } else {
                    int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                    v.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Same as setViewsVisibleAnimated but never animates and is not blocked by a running close.
     */
    protected void setViewsVisible(boolean visible, View... views) {
        for (View v : views) {
            if (v != null) {
                int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                v.setVisibility(visibility);
            }
        }
    }

    protected void fadeOut(final View view) {
        // Alpha is reset to 1 so the fade always starts from opaque; the view becomes INVISIBLE
        // only when the 200 ms fade ends.
        view.setAlpha(1f);
        ViewPropertyAnimator animator = view.animate().alpha(0f);
        animator.setDuration(200);

        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                log.d("View.GONE onAnimationEnd   " + view.getId());
                view.setVisibility(View.INVISIBLE);
            }
        });

        animator.start();
    }

    private void fadeIn(final View view) {
        // The view is made visible at alpha 0 before fading, otherwise the fade would run on a
        // hidden view.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        ViewPropertyAnimator animator = view.animate().alpha(1f);
        animator.setDuration(200);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                log.d("View.VISIBLE onAnimationEnd " + view.getId());
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animator.start();
    }

    private static File buildTargetFile(File targetDir, AttachInformation attach) {
        // Characters not allowed in file names are handled by toValidFileName, so the attach name
        // becomes a usable file name inside targetDir.
        String fileName = FileSizeFormatter.toValidFileName(attach.getFullName());
        return new File(targetDir, fileName);
    }

    @Analytics
    private Intent createShareIntent(@NonNull final File attach) {
        // Sharing uses the attach's declared content type, while opening derives the type from the
        // downloaded file. The analytics event is sent with no attributes.
        AttachOpener builder = new AttachOpener(getActivity(), getAttach().getContentType());
        Intent intent = builder.buildShareIntent(attach);
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> attrs = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Sharing_Provider_Action", attrs);
        }
        return intent;
    }

    private Intent createOpenIntent(@NonNull final File attach) {
        String mimeType = FileSizeFormatter.getMimeType(attach, false, null);
        AttachOpener builder = new AttachOpener(getActivity(), mimeType);
        return builder.createOpenIntent(attach);
    }

    public void onUserVisible() {
        // The menu is requested only when the page is neither animating in nor closing, since
        // those paths request it themselves.
        if (!shouldAnimateIn && !closeRequested) {
            updateOptionsMenu();
        }
        if (hasDeniedPermissions() && isResumed()) {
            onBeforeClose();
        }
        updateTitle();
        // The loader is told the page is visible, which starts loading for a VisibleLoader. If
        // every denied permission has since been granted, the denied set is cleared and loading
        // restarts.
        if (isVisible()) {
            getAttachLoader().onVisible();
            if (allPermissionsGranted()) {
                deniedPermissions.clear();
                retryLoading();
            }
        }
    }

    private void updateTitle() {
        // The title is set only if the activity has none yet, so the first page shown names the
        // activity.
        if (attachHolder != null && getActivity() != null && TextUtils.isEmpty(getActivity().getTitle())) {
            getActivity().setTitle(attachHolder.getAttach().getFullName());
        }
    }

    private boolean allPermissionsGranted() {
        // The hasDeniedPermissions check matters because matchesAll is true for an empty set.
        // Example: nothing denied gives false; a denied storage permission that is now granted
        // gives true.
        return hasDeniedPermissions() && IterableUtils.matchesAll(deniedPermissions, new Predicate<Permission>() {
            @Override
            public boolean evaluate(Permission permission) {
                return permission.isGranted(getContext());
            }
        });
    }

    protected void onOpenAnimationEnd() {
        log.d("bitmap. onAnimEnd");
        // setupViews runs while shouldAnimateIn is still true, so views it shows fade in; the flag
        // is cleared only afterwards.
        setupViews(null, getView());
        shouldAnimateIn = false;
    }

    protected AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
        return attachHolder.getPreviewInfo();
    }

    public boolean shouldAnimateOpen() {
        // Unlike shouldAnimateIn, this ignores whether the page is current, so any page with
        // preview info can animate its close.
        return getPreviewInfo() != null && !restoredFromState && deniedPermissions.isEmpty();
    }

    protected void setAnimatingViewDrawable() {
        animatingView.setDrawable(getPreviewDrawable());
    }

    protected long getOpenDuration() {
        return 200;
    }

    protected long getAnimationDuration() {
        // Cast to long after scaling, so fractional milliseconds are dropped.
        return (long) (200 * getAnimationScale());
    }

    protected List<Animator> buildCloseAnimators(Rect startRect, Rect endRect) {
        // The base close reverses the open color fade, from the current background color to
        // transparent white; subclasses add their own bounds animators.
        return Arrays.asList(
                createBackgroundColorAnimator(getBackgroundColor(), Color.argb(0, 255, 255, 255), getAnimationDuration())
        );
    }

    protected abstract Rect getTargetRect();

    public AnimatingView getAnimatingView() {
        return animatingView;
    }

    public RelativeLayout getAnimatingViewLayout() {
        return animatingViewLayout;
    }

    public RelativeLayout getFakeWindowBackground() {
        return fakeWindowBackground;
    }

    protected void onAnimatingViewUpdated() {
        // Reapplying endRect after re-reading the rects keeps the preview aligned whenever the
        // animating view's bounds change.
        saveRects();
        applyRect(endRect);
    }

    protected abstract void applyRect(Rect rect);

    protected abstract void showContent();

    protected abstract void showError();

    protected abstract void showLoading();

    protected abstract boolean isMeasured();

    public void onUserInvisible() {
    }

    @Override
    public ImmerseEffect createImmerseEffect() {
        return ImmerseEffect.createDefault();
    }

    protected abstract int getDefaultBackgroundColor();

    @Nullable
    public PreviewCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * On denial this event sends the real permission state to all listener fragments through
     * notifyPermissionGranted, which calls onPermissionDenied when the permission is still
     * missing.
     */
    private static abstract class BaseCheckPermissionAndNotifyEvent<C> extends
            WriteExternalStoragePermissionCheckEvent<AttachFragment, C> {

        protected BaseCheckPermissionAndNotifyEvent(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
            AttachFragment block = (AttachFragment) getOwner();
            if (block != null) {
                block.notifyPermissionGranted(Permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Only checks the storage permission and then completes; the base class handles any denial.
     */
    private static class CheckPermissionAndNotifyEvent
            extends BaseCheckPermissionAndNotifyEvent<ContentPlaceholder> {

        protected CheckPermissionAndNotifyEvent(AttachFragment blockFragment) {
            super(blockFragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull AttachFragment fragment) {
            return new ContentPlaceholder();
        }

    }

    /**
     * Copies the downloaded file to the chosen destination once storage access is confirmed; the
     * callback reports on the fragment that owns the event.
     */
    private static class CopyAttachEvent extends WriteExternalStoragePermissionCheckEvent<AttachFragment, DataManager.FileDownloadCallback> {

        private static final long serialVersionUID = -3213112158164842131L;

        private final File mTargetDir;
        private final File mSource;
        private final File mDest;

        CopyAttachEvent(AttachFragment fragment, File targetDir, File source, File dest) {
            super(fragment);
            mTargetDir = targetDir;
            mSource = source;
            mDest = dest;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getDataManagerOrThrow().copyFile(mSource, mDest, this);
            onEventComplete();
        }

        @NonNull
        @Override
        protected DataManager.FileDownloadCallback getCallHandler(@NonNull final AttachFragment fragment) {
            return new DataManager.FileDownloadCallback() {

                // onDownloaded reports the saved path, and onFinished reports using the target
                // folder.
                @Override
                public void onDownloaded(File file) {
                    showSavedMessage(fragment, R.string.file_saved_in_folder, file.getAbsolutePath());
                }

                @Override
                public void onFinished() {
                    showSavedMessage(fragment, R.string.error_file_loading, mTargetDir.getAbsolutePath());
                }
            };
        }

        private void showSavedMessage(Fragment block, int format, String name) {
            // Messages are shown only while the fragment is added. The host is the activity when
            // it is a MailboxViewFragment and null otherwise.
            if (block != null && block.isAdded()) {
                String message = block.getString(format, name);
                FragmentActivity activity = block.getActivity();
                MailboxViewFragment mailbox = activity instanceof MailboxViewFragment ? (MailboxViewFragment) activity : null;
                ErrorReporter.from(activity)
                        .builder()
                        .host(mailbox)
                        .setMessage(message)
                        .markImportant()
                        .show();
            }
        }
    }

    /**
     * Each of the following events checks the storage permission, runs one action on the owning
     * fragment, then completes; getOwnerOrThrow fails if the fragment is gone.
     */
    protected static class OpenAttachWithChoiceEvent extends
            WriteExternalStoragePermissionCheckEvent<AttachFragment, ContentPlaceholder> {

        private static final long serialVersionUID = 4794063828358700142L;

        protected OpenAttachWithChoiceEvent(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().openExternal(true);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull AttachFragment fragment) {
            return new ContentPlaceholder();
        }
    }

    public static class ShareAttachEvent
            extends WriteExternalStoragePermissionCheckEvent<AttachFragment, ContentPlaceholder> {

        private static final long serialVersionUID = -7996211981407718899L;

        public ShareAttachEvent(AttachFragment resultReceiver) {
            super(resultReceiver);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().shareAttach();
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull AttachFragment fragment) {
            return new ContentPlaceholder();
        }

    }

    public static class SaveAsAttachEvent extends WriteExternalStoragePermissionCheckEvent<AttachFragment, ContentPlaceholder> {

        private static final long serialVersionUID = -1424307030847684984L;

        public SaveAsAttachEvent(AttachFragment resultReceiver) {
            super(resultReceiver);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().saveAttachAs();
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull AttachFragment fragment) {
            return new ContentPlaceholder();
        }
    }

    public static class OpenAttachEvent
            extends WriteExternalStoragePermissionCheckEvent<AttachFragment, ContentPlaceholder> {

        private static final long serialVersionUID = 3188967210413881025L;

        public OpenAttachEvent(AttachFragment resultReceiver) {
            super(resultReceiver);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().openExternal(false);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull AttachFragment fragment) {
            return new ContentPlaceholder();
        }
    }

    /**
     * The loaded flag keeps one loader from issuing duplicate load events. It takes
     * event.isCommandCreated() right after executeEvent returns, so if no command was created by
     * then, a later onCreating or onVisible call tries again.
     */
    protected abstract static class AttachLoader {
        protected boolean loaded = false;
        private AttachFragment fragment;

        public AttachLoader(AttachFragment fragment) {
            this.fragment = fragment;
        }

        public void reload() {
            loaded = false;
            loadAttach();
        }

        protected void loadAttach() {
            if (!loaded) {
                LoadAttachEvent event = new LoadAttachEvent(getFragment(), getFragment().mailId, getFragment().getAttach(), getFragment().from);
                getFragment().executeEvent(event);
                loaded = event.isCommandCreated();
            }
        }

        protected AttachFragment getFragment() {
            return fragment;
        }

        public abstract void onCreating();

        public abstract void onVisible();
    }

    /**
     * Starts loading as soon as the view is created; becoming visible does nothing extra.
     */
    private static class CreatingLoader extends AttachLoader {
        public CreatingLoader(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCreating() {
            log.d("Loading attach onCreating" + getFragment().getAttach().getFullName());
            loadAttach();
        }

        @Override
        public void onVisible() {
        }
    }

    /**
     * Waits until the page is shown before loading; view creation does nothing.
     */
    private static class VisibleLoader extends AttachLoader {
        public VisibleLoader(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void onVisible() {
            log.d("Loading attach onVisibleState " + getFragment().getAttach().getFullName());
            loadAttach();
        }

        @Override
        public void onCreating() {
        }
    }

    /**
     * command is transient, so it is not serialized, and onAttach can relink only a command held
     * in memory. A null mIsCommandCreated counts as false.
     */
    private static class LoadAttachEvent
            extends BaseCheckPermissionAndNotifyEvent<DataManager.AttachmentsUploadCallback> {

        private static final long serialVersionUID = 939329304102791265L;

        private final AttachInformation mAttach;
        private final String mMailId;
        private final String mFrom;
        private final ProgressHandler mProgressHandler;
        private transient CancelableCommand command;
        private Boolean mIsCommandCreated;

        protected LoadAttachEvent(AttachFragment fragment, String mailId, AttachInformation attach, String accountName) {
            super(fragment);
            mAttach = attach;
            mMailId = mailId;
            mFrom = accountName;
            mProgressHandler = new ProgressHandler(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            // Starts the download, then links the command to the fragment's cancel button, then
            // switches the fragment to the loading-with-cancel state.
            command = startLoading(holder, getDataManagerOrThrow());
            attachCommandTo(getOwnerOrThrow());
            ((AttachFragment) getOwnerOrThrow()).setLoadingCommand(command);
        }

        @NonNull
        @Override
        protected DataManager.AttachmentsUploadCallback getCallHandler(@NonNull final AttachFragment fragment) {
            return new DataManager.AttachmentsUploadCallback() {

                // The result map leads to onFilesLoaded, a failure finishes the gallery as
                // deleted, and a missing attach shows the error state.
                @Override
                public void onUploaded(Map<String, File> previewsOfLoadedAttaches) {
                    fragment.onFilesLoaded(previewsOfLoadedAttaches);
                }

                @Override
                public void onFailed() {
                    fragment.finishWithDeleted();
                }

                @Override
                public void onAttachNotFound() {
                    fragment.onLoadFailed();
                }
            };
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
            AttachFragment block = getOwner();
            if (block != null) {
                block.notifyPermissionGranted(Permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        @Override
        public boolean onCancelled() {
            // Returning false tells the base event it did not handle the cancellation itself.
            return false;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mProgressHandler.onDetach();
        }

        @Override
        public void onAttach(AttachFragment target) {
            // After the fragment is recreated, progress updates and the cancel command are
            // relinked to the new instance.
            super.onAttach(target);
            mProgressHandler.onAttach(target);
            attachCommandTo(target);
        }

        private CancelableCommand startLoading(AccessCallBackHolder holder, CommonDataManager dataManager)
                throws AccessibilityException {
            // Only this page's attach is requested, as a one-item list; progress goes to
            // mProgressHandler and results come back to this event.
            CancelableCommand cmd = dataManager.saveAttaches(holder, Collections.singletonList(mAttach),
                    mFrom, mMailId, null, mProgressHandler, this);
            setCommandCreated(true);
            return cmd;
        }

        private boolean isCommandCreated() {
            return mIsCommandCreated != null && mIsCommandCreated;
        }

        private void setCommandCreated(boolean commandCreated) {
            this.mIsCommandCreated = commandCreated;
        }

        private void attachCommandTo(AttachFragment fragment) {
            if (isCommandCreated()) {
                fragment.setCancelCommand(command);
            }
        }

    }

    /**
     * Forwards download progress to whichever fragment is currently attached to the handler.
     */
    @LogConfig(logLevel = Level.D, logTag = "ProgressHandler")
    private static class ProgressHandler
            extends ProgressDetachable<AttachFragment, DownloadAttachmentsCommand.Progress> {

        private final static transient Log log = Log.getLog(ProgressHandler.class);
        private static final long serialVersionUID = 6840020622746984536L;

        public ProgressHandler(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onProgressUpdate(DownloadAttachmentsCommand.Progress progress) {
            ((AttachFragment) getProgressTarget()).onProgressChanged(progress.getLoaded(), progress.getTotal());
        }

    }

    /**
     * Linear, so the recorded input equals the elapsed time fraction of the open animation.
     */
    private static class RecordingInterpolator extends LinearInterpolator {

        private float lastInput;

        @Override
        public float getInterpolation(float v) {
            lastInput = v;
            return super.getInterpolation(v);
        }

        public float getValue() {
            return lastInput;
        }

    }

    /**
     * Provided by the hosting activity; the page uses it to learn whether the preview is visible,
     * reach the immerse effect and report readiness.
     */
    public interface PreviewCallbacks {

        boolean isPreviewVisible();

        @Nullable
        ImmerseEffect getImmerseEffect();

        void onViewReady();

    }

    protected static class RectEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Rect) startValue, (Rect) endValue);
        }

        /**
         * Each edge is interpolated linearly and rounded. Example: fraction 0.25 from (0, 0, 100,
         * 100) to (100, 200, 300, 300) gives (25, 50, 150, 150).
         */
        public Rect interpolate(float fraction, Rect startValue, Rect endValue) {
            int left = Math.round(startValue.left + (endValue.left - startValue.left) * fraction);
            int top = Math.round(startValue.top + (endValue.top - startValue.top) * fraction);
            int right = Math.round(startValue.right + (endValue.right - startValue.right) * fraction);
            int bottom = Math.round(startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
            return new Rect(left, top, right, bottom);
        }

    }

    private static class BoundsProperty extends Property<Drawable, Rect> {

        public BoundsProperty() {
            super(Rect.class, "bounds");
        }

        @Override
        public Rect get(Drawable drawable) {
            return drawable.getBounds();
        }

        @Override
        public void set(Drawable drawable, Rect rect) {
            // invalidateSelf makes the drawable redraw with its new bounds on each animation
            // frame.
            drawable.setBounds(rect);
            drawable.invalidateSelf();
        }

    }

    private static class FinishAction implements FragmentAction<AttachFragment> {

        @Override
        public void accept(@NonNull AttachFragment fragment) {
            fragment.getActivity().finish();
        }

    }

    private static class CloseAnimatedAction implements FragmentAction<AttachFragment> {

        @Override
        public void accept(@NonNull AttachFragment fragment) {
            fragment.startCloseAnimation();
        }

    }

    private interface FragmentAction<T> {

        void accept(@NonNull T fragment);

    }

    /**
     * Holds the fragment weakly so a pending delayed post does not keep it alive; the action runs
     * only if the fragment still exists and is added.
     */
    private static class ActionWeakWrapper<T extends Fragment> implements Runnable {

        private final WeakReference<T> mReference;
        private final FragmentAction<T> mAction;

        private ActionWeakWrapper(T block, FragmentAction<T> action) {
            mReference = new WeakReference<T>(block);
            mAction = action;
        }

        @Override
        public void run() {
            T fragment = mReference.get();
            if (fragment != null && fragment.isAdded()) {
                mAction.accept(fragment);
            }
        }
    }

    private class SaveToCloudClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveToCloud();
        }
    }

    private class RequestPermissionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Requests every recorded denied permission in one call, under the storage request
            // code handled by onRequestPermissionsResult.
            if (!deniedPermissions.isEmpty()) {
                requestPermissions(Permission.permissionsToNames(getContext(), new ArrayList<>(deniedPermissions)), RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
            }
        }
    }

    private class OpenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            executeEvent(new OpenAttachEvent(AttachFragment.this));
        }
    }

    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retryLoading();
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        private final CancelableCommand command;

        public CancelClickListener(CancelableCommand command) {
            this.command = command;
        }

        @Override
        public void onClick(View view) {
            // The error state is shown before the command is cancelled, so the page offers Retry
            // right away.
            showError();
            command.cancel();
        }
    }

}
