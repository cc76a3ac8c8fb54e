/*
 * Draws one letter centred in a square, with an optional filled circle behind it. firstLetter
 * supplies the letter for the contact headers. The size is fixed when the drawable is made: it
 * sets the bounds, the intrinsic width and height, and a text size of half the side.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A square with one letter in its middle, on a round background of the given colour (none when
 * the colour is 0).
 */
public class LetterDrawable extends Drawable {

    private final String letter;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public LetterDrawable(String letter, int size, int textColor, int backgroundColor) {
        this.letter = letter;
        this.size = size;
        textPaint.setColor(textColor);
        // The text is half the side, so a size of 96 gives a 48px letter.
        textPaint.setTextSize(size / 2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(backgroundColor);
        // Sets default bounds so the drawable draws at full size even when its holder never sets
        // bounds.
        setBounds(0, 0, size, size);
    }

    /**
     * The upper-case first letter of the text, or "#" when it starts with no letter.
     */
    public static String firstLetter(String text) {
        // Null, "" and a text such as "1abc" all give "#".
        if (text == null || text.isEmpty() || !Character.isLetter(text.charAt(0))) {
            return "#";
        }
        // Upper-cases only the first char, using the default locale, so "émile" gives "É".
        return text.substring(0, 1).toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (backgroundPaint.getColor() != 0) {
            // The radius is half the width, so the circle touches the sides of square bounds.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, backgroundPaint);
        }
        // Moves the baseline so the glyph's vertical middle sits on the centre of the bounds.
        // Ascent is negative, so an ascent of -44 and a descent of 12 put the baseline 16 below
        // the centre.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(letter, bounds.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the parts outside the circle and around the glyph stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
