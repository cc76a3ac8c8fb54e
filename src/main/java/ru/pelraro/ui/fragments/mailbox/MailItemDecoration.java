/*
 * Draws a divider under each attached row of a RecyclerView, using the divider color from
 * resources. The Listener field is set by setListener and cleared by release.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aol.mail.login.app.R;

/**
 * Draws a line under each row of a mail list. The listener redraws the list when the decoration
 * changes.
 */
public class MailItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private Listener listener;

    public MailItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.mail_list_divider));
        // The stroke width equals the display density, one dp: on a 3.0 density screen the line is
        // 3 px thick.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line under a row that an animation has moved.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(child.getLeft(), y, child.getRight(), y, paint);
        }
    }

    public interface Listener {
        void invalidateDecorations();
    }
}
