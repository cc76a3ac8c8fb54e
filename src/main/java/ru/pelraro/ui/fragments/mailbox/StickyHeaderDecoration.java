/*
 * Draws section header drawables over a list. The header of the top visible row stays pinned and
 * is pushed up as the next section's header approaches, while every other row that starts a
 * section gets its header drawn at its own position. The adapter supplies a header id per position
 * (negative means none), the drawables and a divider. Rows that start a section, past position 0,
 * get extra top space for the divider. Drawables are cached by header id, so each id is requested
 * from the adapter once.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;

    /**
     * Keyed by header id; it is only ever filled, never cleared, for the life of the decoration.
     */
    private final SparseArray<Drawable> headerCache = new SparseArray<Drawable>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildPosition(view);
        // Position 0 and non-header rows get no extra space; a header row gets room equal to the
        // divider's intrinsic height.
        if (pos > 0) {
            if (isHeaderPosition(pos)) {
                outRect.top = adapter.getDividerDrawable().getIntrinsicHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing is drawn when no rows are laid out or the adapter is empty.
        if (parent.getChildCount() > 0 && adapter.getItemCount() > 0) {
            drawStickyHeader(c, parent);
            drawHeaders(c, parent);
        }
    }

    private void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        View topChild = parent.getChildAt(0);
        int topChildPosition = parent.getChildPosition(topChild);
        // No pinned header is drawn when the top row's id is negative.
        if (adapter.getHeaderId(topChildPosition) < 0) {
            return;
        }

        Drawable headerDrawable = getCachedHeaderDrawable(parent, topChildPosition);
        int x = topChild.getRight() - headerDrawable.getBounds().width();
        // The drawable is right-aligned to the row; the row top is floored at 0, so a partly
        // scrolled row keeps its header at the list top.
        int y = Math.max(topChild.getTop(), 0) + headerDrawable.getBounds().height();
        View currentHeader = findNextHeader(parent);
        if (currentHeader != null) {
            int currentHeaderPosition = parent.getChildPosition(currentHeader);
            // A negative dy means the next header row sits closer to the top than the top row's
            // height, so the pinned header moves up by that overlap. Example: top row 120 tall and
            // next header at 90 give dy -30.
            int dy = parent.getLayoutManager().getDecoratedTop(currentHeader) - topChild.getHeight();
            if (currentHeaderPosition > 0 && isHeaderPosition(currentHeaderPosition) && dy < 0) {
                y += dy;
            }
        }
        drawHeaderAt(canvas, headerDrawable, x, y);
    }

    private void drawHeaders(Canvas canvas, RecyclerView parent) {
        // Starts at 1 because the first visible child is handled by drawStickyHeader.
        for (int i = 1; i < parent.getChildCount(); ++i) {
            View headerView = parent.getChildAt(i);
            int position = parent.getChildPosition(headerView);
            if (isHeaderPosition(position)) {
                Drawable headerDrawable = getCachedHeaderDrawable(parent, position);
                int x = headerView.getRight() - headerDrawable.getBounds().width();
                int y = headerView.getTop() + headerDrawable.getBounds().height();
                drawHeaderAt(canvas, headerDrawable, x, y);
                // The divider is drawn only for header rows past the adapter's sticky offset among
                // the visible children; it sits just above the row, in the space made by
                // getItemOffsets.
                if (i > adapter.getStickyOffset()) {
                    Drawable headerDividerDrawable = adapter.getDividerDrawable();
                    headerDividerDrawable.setBounds(0, 0, headerView.getRight(), headerDividerDrawable.getIntrinsicHeight());
                    int dyHeaderDivider = headerView.getTop() - headerDividerDrawable.getIntrinsicHeight();
                    drawHeaderAt(canvas, headerDividerDrawable, 0, dyHeaderDivider);
                }
            }
        }
    }

    private void drawHeaderAt(Canvas canvas, Drawable headerDrawable, int x, int y) {
        // save and restore keep the translation from affecting later drawing.
        canvas.save();
        canvas.translate(x, y);
        headerDrawable.draw(canvas);
        canvas.restore();
    }

    private View findNextHeader(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            int top = parent.getLayoutManager().getDecoratedTop(child);
            // Returns the first child whose decorated top is below the list's top edge; it may not
            // be a header row, which drawStickyHeader checks.
            if (top > 0) {
                return child;
            }
        }
        return null;
    }

    public Drawable getCachedHeaderDrawable(RecyclerView parent, int childPosition) {
        int headerId = adapter.getHeaderId(childPosition);
        Drawable headerDrawable = headerCache.get(headerId);
        if (headerDrawable == null) {
            headerDrawable = adapter.getHeaderDrawable(childPosition);
            headerCache.put(headerId, headerDrawable);
        }
        return headerDrawable;
    }

    private boolean isHeaderPosition(int position) {
        // The first position with a non-negative id always counts as a header, even position 0;
        // this scans the adapter from the start on every call.
        if (findFirstHeaderPosition() == position) {
            return true;
        }
        if (adapter.getHeaderId(position) < 0) {
            return false;
        }
        if (position <= 0 || position >= adapter.getItemCount()) {
            return false;
        }
        // Otherwise a row starts a section when its id differs from the previous row's; for
        // example, ids 3, 3, 5 make position 2 a header.
        return adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private int findFirstHeaderPosition() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getHeaderId(i) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public interface StickyHeaderAdapter {
        int getStickyOffset();
        int getHeaderId(int position);
        Drawable getDividerDrawable();
        Drawable getHeaderDrawable(int position);
        int getItemCount();
    }
}
