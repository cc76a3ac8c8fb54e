/*
 * Subclasses get a translucent black divider one pixel high, drawn over their children;
 * setDividerAlignment picks the edge and asks for a redraw.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A row of a mail list, drawn with a one-pixel divider along its top or bottom edge.
 */
public abstract class AbstractMailsItemView extends FrameLayout {

    public enum DividerAlignment {
        TOP, BOTTOM
    }

    private final Paint dividerPaint = new Paint();
    private DividerAlignment dividerAlignment = DividerAlignment.BOTTOM;

    public AbstractMailsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(0x1F000000);
        setWillNotDraw(false);
    }

    public void setDividerAlignment(DividerAlignment alignment) {
        dividerAlignment = alignment;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the divider stays on top of them.
        super.dispatchDraw(canvas);
        // The divider spans the full width; on a 48-pixel-high row it covers y 47 to 48 with
        // BOTTOM, and y 0 to 1 with TOP.
        float y = dividerAlignment == DividerAlignment.TOP ? 0 : getHeight() - 1;
        canvas.drawRect(0, y, getWidth(), y + 1, dividerPaint);
    }
}
