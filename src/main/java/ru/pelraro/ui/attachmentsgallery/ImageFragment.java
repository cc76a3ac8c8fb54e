package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.imageloader.ImageTarget;
import ru.pelraro.utils.Locator;

/**
 * Gallery page of a picture: once its file is loaded the picture is shown, decoded at the size of
 * the screen. It opens growing from the tapped thumbnail.
 */
public class ImageFragment extends AttachFragment {

    private ImageView imageView;
    private Drawable previewDrawable;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        imageView = (ImageView) view.findViewById(R.id.attach_page_image);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attach_image_page;
    }

    @Override
    int getMenuId() {
        return R.menu.attachments_gallery_image;
    }

    @Override
    protected void onFileLoaded(File file) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Locator.from(getContext()).locate(AvatarLoader.class).getLoader()
                .load(file.getAbsolutePath(), new ImageTarget(imageView), metrics.widthPixels, metrics.heightPixels, getContext());
        super.onFileLoaded(file);
    }

    @Override
    protected void showContent() {
        setViewsVisible(false, getUnknownFileContainer());
        setViewsVisibleAnimated(true, imageView);
    }

    @Override
    protected void showLoading() {
        setViewsVisible(true, getUnknownFileContainer(), getProgressBar(), getProgressMessage(), getCancelButton());
        setViewsVisible(false, getErrorLoadingContainer(), getRetryButton(), getOpenButton(), getUnsupportedFormatMessage());
    }

    @Override
    protected void showError() {
        setViewsVisible(true, getUnknownFileContainer(), getErrorLoadingContainer(), getRetryButton());
        setViewsVisible(false, getProgressBar(), getProgressMessage(), getCancelButton(), imageView);
        resetButtons();
    }

    /**
     * The picture when it is shown, else a grey square that stands for it.
     */
    @Override
    protected Drawable getPreviewDrawable() {
        Drawable shown = imageView.getDrawable();
        previewDrawable = shown != null ? shown.getConstantState().newDrawable().mutate() : new ColorDrawable(Color.DKGRAY);
        return previewDrawable;
    }

    @Override
    protected List<Animator> buildOpenAnimators(Rect startRect, Rect endRect) {
        List<Animator> animators = new ArrayList<>(super.buildOpenAnimators(startRect, endRect));
        animators.add(createBoundsAnimator(previewDrawable, startRect, endRect, getOpenDuration()));
        return animators;
    }

    @Override
    protected List<Animator> buildCloseAnimators(Rect startRect, Rect endRect) {
        List<Animator> animators = new ArrayList<>(super.buildCloseAnimators(startRect, endRect));
        animators.add(createBoundsAnimator(previewDrawable, new Rect(previewDrawable.getBounds()), startRect, getAnimationDuration()));
        return animators;
    }

    /**
     * The picture's view, in the animating layout's coordinates.
     */
    @Override
    protected Rect getTargetRect() {
        int[] layout = new int[2];
        getAnimatingViewLayout().getLocationOnScreen(layout);
        int[] image = new int[2];
        imageView.getLocationOnScreen(image);
        int left = image[0] - layout[0];
        int top = image[1] - layout[1];
        return new Rect(left, top, left + imageView.getWidth(), top + imageView.getHeight());
    }

    @Override
    protected void applyRect(Rect rect) {
        previewDrawable.setBounds(rect);
        updateClipBounds();
    }

    @Override
    protected boolean isMeasured() {
        return imageView.getWidth() > 0 && imageView.getHeight() > 0;
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return Color.BLACK;
    }
}
