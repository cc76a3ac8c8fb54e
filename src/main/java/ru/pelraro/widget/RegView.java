package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled field of the account screens: the label above, the field (its child) below.
 */
public class RegView extends LinearLayout {

    private final TextView label;

    public RegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        addView(label, 0);
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
