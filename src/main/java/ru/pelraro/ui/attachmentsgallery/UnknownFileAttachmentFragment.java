/*
 * Shows an attachment page built around a file-type icon instead of a rendered preview, using the
 * `attach_unknown_page` layout. `createDrawables` must run first: it sets `fileIcon`, and sets
 * `cloudIcon` only for cloud attachments. The show, hide and bounds methods use those fields
 * afterwards. Show and hide animations move the icons between the page bounds and the rectangle of
 * `unknownFileIconContainer`, measured relative to the content view's parent. The `show*State`
 * methods toggle the primary, secondary, retry and cancel buttons and the progress views for idle,
 * loading and error. `onDataLoaded` starts the download when the file is not on the device yet.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.logic.content.PageBounds;
import ru.pelraro.ui.fragments.adapter.InfoFactory;
import ru.pelraro.utils.FileSizeFormatter;

public class UnknownFileAttachmentFragment extends AttachmentPageFragment {
    /**
     * Set in `createDrawables` and read without a null check in the show, hide and `setIconBounds`
     * paths, so `createDrawables` must run before any of them.
     */
    private Drawable fileIcon;
    private View attachIconView;
    private View unknownFileIconContainer;
    /**
     * Stays null unless the attachment is from the cloud or is a cloud link, so every use checks
     * for null.
     */
    private Drawable cloudIcon;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        unknownFileIconContainer = view.findViewById(R.id.unknown_file_icon_container);
        attachIconView = view.findViewById(R.id.attachment_attach_icon);
    }

    @Override
    protected void initPage(Bundle savedInstanceState, View root) {
        // The primary button is faded in before the base class builds the page.
        setViewsVisibleAnimated(true, getPrimaryButton());
        super.initPage(savedInstanceState, root);
    }

    @Override
    protected void onHideStart() {
        super.onHideStart();
        // Hidden at once rather than animated, so the button does not linger while the page
        // shrinks.
        getPrimaryButton().setVisibility(View.INVISIBLE);
    }

    @Override
    protected List<Animator> createShowAnimators(Rect from, Rect to) {
        // The base animators are copied into a new list before the icon animators are appended.
        List<Animator> animators = new ArrayList<>(super.createShowAnimators(from, to));
        if (cloudIcon != null) {
            animators.add(createBoundsAnimator(cloudIcon, calcCloudIconBounds(from), calcCloudIconBounds(to), getAnimationDuration()));
        }
        // Start and end use different reference views: the start is sized on `attachment_icon`,
        // the end on `attachIconView`.
        animators.add(createBoundsAnimator(fileIcon, calcFileIconBounds(from), calcAttachIconBounds(to), getAnimationDuration()));
        return animators;
    }

    private Rect calcAttachIconBounds(Rect bounds) {
        // Centers the icon horizontally: for a 300 px wide page and a 100 px icon, hOffset is 100,
        // giving a rect from left+100 to right-100. A wider icon gives a negative offset, so the
        // rect extends past the bounds.
        int hOffset = Math.round(((float) bounds.width() - attachIconView.getWidth()) / 2);

        Rect attachIconBounds = new Rect(
                bounds.left + hOffset, bounds.top,
                bounds.right - hOffset, bounds.top + attachIconView.getHeight()
        );
        // Only for file types `InfoFactory` does not recognise is the rect shifted down by the
        // icon top-margin dimension.
        if (!InfoFactory.isKnownType(ContentCleaner.getFileType(getAttachInformation()), getActivity())) {
            // move the icon below the top margin of the page layout
            attachIconBounds.offset(0, getResources().getDimensionPixelSize(R.dimen.attach_gallery_icon_top_margin));
        }
        return attachIconBounds;
    }

    private Rect calcCloudIconBounds(Rect bounds) {
        int width = getResources().getDimensionPixelSize(R.dimen.attach_gallery_cloud_icon_width);
        int height = getResources().getDimensionPixelSize(R.dimen.attach_gallery_cloud_icon_height);
        // Pinned to the top-left corner of the given bounds, with a fixed size taken from
        // dimensions.
        return new Rect(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
    }

    private Rect calcFileIconBounds(Rect bounds) {
        View fileIcon = getPageView().findViewById(R.id.attachment_icon);
        // The view's height is used for both sides, so the rect is square and centered
        // horizontally like the attach icon rect.
        int size = fileIcon.getHeight();

        int hOffset = Math.round(((float) bounds.width() - size) / 2);

        return new Rect(
                bounds.left + hOffset, bounds.top,
                bounds.right - hOffset, bounds.top + size
        );
    }

    private PageBounds getFileTypeInfo() {
        // The result is cast to `PageBounds`: `getIndex` is used as the placeholder drawable
        // resource and `getLimit` as the file icon resource.
        return (PageBounds) new InfoFactory().createInfo(ContentCleaner.getFileType(getAttachInformation()), getActivity());
    }

    @Override
    protected Rect getSourceBounds() {
        // The container's window position minus the parent's window position gives coordinates
        // relative to the parent. For a container at (120, 400) and a parent at (0, 80), the rect
        // starts at (120, 320).
        int rootLocation[] = new int[2];
        View parent = (View) getContentView().getParent();
        parent.getLocationInWindow(rootLocation);

        int pos[] = new int[2];
        unknownFileIconContainer.getLocationInWindow(pos);
        int x = pos[0] - rootLocation[0];
        int width = unknownFileIconContainer.getWidth();
        int y = pos[1] - rootLocation[1];
        int height = unknownFileIconContainer.getHeight();
        return new Rect(x, y, x + width, y + height);
    }

    @Override
    protected Drawable getPlaceholderDrawable() {
        return getResources().getDrawable(getFileTypeInfo().getIndex());
    }

    @Override
    protected List<Drawable> createDrawables() {
        // Appends to the list returned by the base class rather than to a copy; the file icon
        // always precedes the cloud icon.
        List<Drawable> drawables = super.createDrawables();
        fileIcon = createFileIconDrawable();
        drawables.add(fileIcon);
        if (ContentCleaner.isFromCloud(getAttachInformation()) || ContentCleaner.isCloudLink(getAttachInformation())) {
            cloudIcon = getContext().getDrawable(R.drawable.ic_attach_cloud);
            drawables.add(cloudIcon);
        }
        return drawables;
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Loading starts only when a loader exists and no downloaded file is present.
        if(getAttachLoader() != null && !hasDownloadedFile()) {
            getAttachLoader().loadAttach();
        }
    }

    private Drawable createFileIconDrawable() {

        PageBounds fileInfo = getFileTypeInfo();
        int fileIconResId = fileInfo.getLimit();
        // A resource id of 0 means no icon resource. The `preview_default_extension` view is made
        // visible and drawn into a bitmap of its current size, so it must already be laid out.
        // `Bitmap.createBitmap` rejects a zero width or height.
        if(fileIconResId == 0){
            View previewDefault = getPageView().findViewById(R.id.preview_default_extension);
            previewDefault.setVisibility(View.VISIBLE);
            Bitmap bitmap = Bitmap.createBitmap(previewDefault.getWidth(), previewDefault.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            previewDefault.draw(canvas);
            return new BitmapDrawable(getResources(),bitmap);

        }else {
          return   getContext().getDrawable(fileIconResId);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyClipBounds() {
        super.applyClipBounds();
        // The image view and its container are clipped to the same rect as the base views.
        getImageView().setClipBounds(getClipRect());
        getImageContainer().setClipBounds(getClipRect());
    }

    @Override
    protected List<Animator> createHideAnimators(Rect from, Rect to) {
        List<Animator> animators = new ArrayList<>(super.createHideAnimators(from, to));
        if (cloudIcon != null) {
            // The current bounds are copied as the start value, so later `setBounds` calls do not
            // change it.
            Rect cloudIconSourceBounds = new Rect(cloudIcon.getBounds());
            animators.add(createBoundsAnimator(cloudIcon, cloudIconSourceBounds, calcCloudIconBounds(from), getAnimationDuration()));
        }
        Rect fileIconSourceBounds = new Rect(fileIcon.getBounds());
        Rect fileIconTargetBounds = calcFileIconBounds(from);
        // The file icon uses the short duration while the cloud icon uses the normal one, so the
        // file icon lands first.
        animators.add(createBoundsAnimator(fileIcon, fileIconSourceBounds, fileIconTargetBounds, getShortAnimationDuration()));
        return animators;
    }

    @Override
    protected void hideContentView() {
        super.hideContentView();
        setViewsVisible(false, getContentView());
    }

    @Override
    protected void showIdleState() {
        // Progress views are hidden instantly, the action buttons fade in, and then the controls
        // are refreshed.
        setViewsVisible(false, getLoadingView(), getStatusText(), getProgressBar(), getProgressText(), getCancelButton());
        setViewsVisibleAnimated(true, getPrimaryButton(), getSecondaryButton());
        updateControls();
    }

    @Override
    protected void showLoadingState() {
        // The primary button stays visible during loading while progress, error, cancel and retry
        // views are hidden.
        setViewsVisible(true, getLoadingView(), getPrimaryButton());
        setViewsVisible(false, getProgressBar(),getProgressText(),getStatusText(),getErrorText(),getCancelButton(),getRetryButton());
    }

    @Override
    protected void showErrorState() {
        // The progress text and bar are reset to zero before the error text and retry button
        // appear.
        resetProgress();
        setViewsVisible(true, getErrorText(), getRetryButton());
        setViewsVisible(false, getSecondaryButton(),getProgressBar(),getProgressText(),getCancelButton(),getLoadingView());
    }

    private void resetProgress() {
        getProgressText().setText(buildProgressText(getAttachInformation()));
        getProgressBar().setProgress(0);
    }

    private static String buildProgressText(AttachInformation attachInformation) {
        // Null attachment information yields an empty string; otherwise "0/" is followed by the
        // formatted file size.
        String progressText = "";
        if (attachInformation != null) {
            progressText = String.format("0/%s", FileSizeFormatter.format(attachInformation.getFileSizeInBytes()));
        }
        return progressText;
    }

    @Override
    protected void setIconBounds(Rect bounds) {
        super.setIconBounds(bounds);
        if (cloudIcon != null) {
            // The cloud icon takes the full bounds, while the file icon gets the centered,
            // possibly shifted, attach-icon rect.
            cloudIcon.setBounds(bounds);
        }
        fileIcon.setBounds(calcAttachIconBounds(bounds));
    }

    @Override
    protected void onPrepareView() {
        super.onPrepareView();
        // The icon container is hidden and the content view shown before the primary button is
        // animated.
        unknownFileIconContainer.setVisibility(View.INVISIBLE);
        getContentView().setVisibility(View.VISIBLE);
        animateView(getPrimaryButton());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attach_unknown_page;
    }

    @Override
    protected int getCoverHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getMenuId() {
        return R.menu.attachments_gallery_unknow;
    }


}
