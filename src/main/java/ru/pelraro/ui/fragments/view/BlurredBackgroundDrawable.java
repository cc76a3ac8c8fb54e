package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer's background: a blurred copy of the background picture, placed so that it goes on
 * below the accounts header.
 */
public class BlurredBackgroundDrawable extends Drawable {

    // The picture is drawn from a copy this many times smaller; scaling it back up blurs it.
    private static final int BLUR_SCALE = 8;

    private final Bitmap blurred;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int offsetTop;

    private BlurredBackgroundDrawable(Bitmap blurred) {
        this.blurred = blurred;
    }

    public static BlurredBackgroundDrawable create(Context context, Bitmap source) {
        int width = Math.max(1, source.getWidth() / BLUR_SCALE);
        int height = Math.max(1, source.getHeight() / BLUR_SCALE);
        return new BlurredBackgroundDrawable(Bitmap.createScaledBitmap(source, width, height, true));
    }

    /**
     * Places the picture: top is the height of the accounts header, topInset the drawer's top
     * inset; the part of the picture under both is what shows.
     */
    public void setBounds(int top, int topInset) {
        offsetTop = top + topInset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = Math.max((float) bounds.width() / blurred.getWidth(),
                (float) (bounds.height() + offsetTop) / blurred.getHeight());
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top - offsetTop);
        canvas.scale(scale, scale);
        canvas.drawBitmap(blurred, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
