package ru.pelraro.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One address row of a mail's header: a label ("From", "To", "Cc") with a view beside it, then the
 * row's items (address bubbles).
 */
public class LetterView extends LinearLayout {

    private int labelCount;

    public LetterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Puts the label and the view beside it first in the row, in place of any set before.
     */
    public void setLabel(View label, View custom) {
        removeViews(0, labelCount);
        addView(label, 0);
        addView(custom, 1);
        labelCount = 2;
    }

    /**
     * Removes the row's items and keeps its label.
     */
    public void removeItems() {
        if (getChildCount() > labelCount) {
            removeViews(labelCount, getChildCount() - labelCount);
        }
    }

    /**
     * A collapsed row shows its label and its first item only.
     */
    public void setCollapsed(boolean collapsed) {
        for (int i = labelCount + 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(collapsed ? GONE : VISIBLE);
        }
    }
}
