package ru.pelraro.uikit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view in the app's font.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The typeface of a font family of {@link Fonts}.
     */
    public static Typeface createTypeface(String family) {
        return Typeface.create(family, Typeface.NORMAL);
    }

    public void setCustomTypeface(Typeface typeface) {
        setTypeface(typeface);
    }

    /**
     * Whether a touch shows on the text (the theme's selectable background).
     */
    public void setTouchFeedbackEnabled(boolean enabled) {
        if (enabled) {
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            setBackgroundResource(value.resourceId);
        } else {
            setBackground(null);
        }
    }
}
