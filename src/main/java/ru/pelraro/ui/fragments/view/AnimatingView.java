package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a drawable at the bounds its owner gives it (the owner moves and sizes it in an
 * animation), and tells a listener when the view itself is laid out at new bounds.
 */
public class AnimatingView extends View {

    private Drawable drawable;
    private BoundsListener boundsListener;

    public AnimatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    public void setBoundsListener(BoundsListener boundsListener) {
        this.boundsListener = boundsListener;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && boundsListener != null) {
            boundsListener.onBoundsChanged(left, top, right, bottom);
        }
    }

    public interface BoundsListener {

        void onBoundsChanged(int left, int top, int right, int bottom);
    }
}
