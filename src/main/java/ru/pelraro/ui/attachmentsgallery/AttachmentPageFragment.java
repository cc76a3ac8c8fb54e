package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.util.DirectoryRepository;

/**
 * A gallery page that shows an attachment's own views (a loading view, status and error texts,
 * an open and a save button) over the page of {@link AttachFragment}, and grows its drawables
 * (those of {@link #createDrawables()}) from the tapped thumbnail when it opens.
 */
public abstract class AttachmentPageFragment extends AttachFragment {

    private View pageView;
    private View contentView;
    private View loadingView;
    private TextView statusText;
    private TextView errorText;
    private View secondaryButton;
    private ImageView imageView;
    private View imageContainer;
    private List<Drawable> drawables;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        bindViews(view);
    }

    protected void bindViews(View view) {
        pageView = view;
        contentView = view.findViewById(R.id.attach_page_content);
        loadingView = view.findViewById(R.id.attach_page_loading);
        statusText = (TextView) view.findViewById(R.id.attach_page_status);
        errorText = (TextView) view.findViewById(R.id.attach_page_error);
        secondaryButton = view.findViewById(R.id.save_btn);
        imageView = (ImageView) view.findViewById(R.id.attach_page_image);
        imageContainer = view.findViewById(R.id.preview_container);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachTo(DirectoryRepository.from(getContext()).getSaveDirectory());
            }
        });
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, View view) {
        super.setupViews(savedInstanceState, view);
        initPage(savedInstanceState, view);
    }

    /**
     * The page's views are bound and its state shown: the page content is shown and its data
     * (the attachment's file) is asked for.
     */
    protected void initPage(Bundle savedInstanceState, View root) {
        setViewsVisible(true, getContentView());
        onDataLoaded();
    }

    /**
     * The page knows its attachment; until its file is there the status tells it is being
     * loaded. Subclasses start what needs it.
     */
    public void onDataLoaded() {
        getStatusText().setText(R.string.downloading);
        setViewsVisible(!hasDownloadedFile(), getStatusText());
    }

    @Override
    protected void prepareOpen() {
        super.prepareOpen();
        onPrepareView();
    }

    /**
     * Before the page grows from the thumbnail: the cover under the drawables takes its height.
     */
    protected void onPrepareView() {
        View cover = getFakeWindowBackground();
        cover.getLayoutParams().height = getCoverHeight();
        cover.requestLayout();
    }

    @Override
    protected void prepareClose() {
        super.prepareClose();
        onHideStart();
    }

    /**
     * The page starts shrinking back to the thumbnail: its content goes.
     */
    protected void onHideStart() {
        hideContentView();
    }

    protected void hideContentView() {
        setViewsVisible(false, getImageContainer());
    }

    protected void animateView(View view) {
        setViewsVisibleAnimated(true, view);
    }

    @Override
    protected List<Animator> buildOpenAnimators(Rect startRect, Rect endRect) {
        List<Animator> animators = new ArrayList<>(super.buildOpenAnimators(startRect, endRect));
        animators.addAll(createShowAnimators(startRect, endRect));
        return animators;
    }

    @Override
    protected List<Animator> buildCloseAnimators(Rect startRect, Rect endRect) {
        List<Animator> animators = new ArrayList<>(super.buildCloseAnimators(startRect, endRect));
        animators.addAll(createHideAnimators(startRect, endRect));
        return animators;
    }

    /**
     * The placeholder grows from the thumbnail's bounds to the page's.
     */
    protected List<Animator> createShowAnimators(Rect from, Rect to) {
        List<Animator> animators = new ArrayList<>();
        animators.add(createBoundsAnimator(getDrawables().get(0), from, to, getOpenDuration()));
        return animators;
    }

    /**
     * The placeholder shrinks from where it is back to the thumbnail's bounds.
     */
    protected List<Animator> createHideAnimators(Rect from, Rect to) {
        List<Animator> animators = new ArrayList<>();
        Drawable placeholder = getDrawables().get(0);
        animators.add(createBoundsAnimator(placeholder, new Rect(placeholder.getBounds()), from, getAnimationDuration()));
        return animators;
    }

    protected long getShortAnimationDuration() {
        return getAnimationDuration() / 2;
    }

    /**
     * The drawables that move in the animations, the placeholder first; made once.
     */
    protected List<Drawable> createDrawables() {
        List<Drawable> list = new ArrayList<>();
        list.add(getPlaceholderDrawable());
        return list;
    }

    private List<Drawable> getDrawables() {
        if (drawables == null) {
            drawables = createDrawables();
        }
        return drawables;
    }

    @Override
    protected Drawable getPreviewDrawable() {
        List<Drawable> list = getDrawables();
        return new LayerDrawable(list.toArray(new Drawable[0]));
    }

    protected abstract Drawable getPlaceholderDrawable();

    /**
     * Where the page's drawables stand when it is open, in the animating layout's coordinates.
     */
    protected abstract Rect getSourceBounds();

    @Override
    protected Rect getTargetRect() {
        return getSourceBounds();
    }

    @Override
    protected void applyRect(Rect rect) {
        setIconBounds(rect);
        applyClipBounds();
    }

    protected void setIconBounds(Rect bounds) {
        getDrawables().get(0).setBounds(bounds);
    }

    @SuppressLint("NewApi")
    protected void applyClipBounds() {
        updateClipBounds();
    }

    /**
     * The height of the cover under the moving drawables: the page's own by default.
     */
    protected int getCoverHeight() {
        return getPageView().getHeight();
    }

    @Override
    protected boolean isMeasured() {
        return getContentView().getWidth() > 0 && getContentView().getHeight() > 0;
    }

    @Override
    protected void showContent() {
        showIdleState();
    }

    @Override
    protected void showLoading() {
        showLoadingState();
    }

    /**
     * The page's error views, then the error message and the retry button.
     */
    @Override
    protected void showError() {
        showErrorState();
        setViewsVisible(true, getUnknownFileContainer(), getErrorLoadingContainer(), getErrorText(), getRetryButton());
        setViewsVisible(false, getLoadingView());
    }

    /**
     * The file is there: the page offers to open and to save it.
     */
    protected void showIdleState() {
        setViewsVisible(false, getLoadingView(), getProgressBar(), getProgressText(), getCancelButton(),
                getErrorLoadingContainer(), getErrorText(), getRetryButton());
        setViewsVisibleAnimated(true, getPrimaryButton(), getSecondaryButton());
        updateControls();
    }

    protected void showLoadingState() {
        setViewsVisible(true, getLoadingView(), getProgressBar(), getProgressText(), getCancelButton());
        setViewsVisible(false, getErrorLoadingContainer(), getErrorText(), getRetryButton(), getPrimaryButton(), getSecondaryButton());
    }

    protected void showErrorState() {
        setViewsVisible(false, getProgressBar(), getProgressText(), getCancelButton(), getPrimaryButton(), getSecondaryButton());
    }

    /**
     * The buttons that act on the file follow whether it is loaded and can be opened here.
     */
    protected void updateControls() {
        setActionButtonsVisible(hasDownloadedFile());
        invalidateMenu();
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return Color.BLACK;
    }

    protected AttachInformation getAttachInformation() {
        return getAttach();
    }

    protected View getPageView() {
        return pageView;
    }

    protected View getContentView() {
        return contentView;
    }

    protected View getLoadingView() {
        return loadingView;
    }

    protected TextView getStatusText() {
        return statusText;
    }

    protected TextView getErrorText() {
        return errorText;
    }

    protected TextView getProgressText() {
        return getProgressMessage();
    }

    protected View getPrimaryButton() {
        return getOpenButton();
    }

    protected View getSecondaryButton() {
        return secondaryButton;
    }

    protected ImageView getImageView() {
        return imageView;
    }

    protected View getImageContainer() {
        return imageContainer;
    }
}
