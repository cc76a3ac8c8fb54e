/*
 * Adds the given padding as a top offset to the first adapter position and as a bottom offset to
 * the last.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a padding above the first item of a list and below its last.
 */
public class ListBoundaryDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public ListBoundaryDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = padding;
        }
        // A one-item list gets both offsets, since position 0 is also the last.
        if (position == state.getItemCount() - 1) {
            outRect.bottom = padding;
        }
    }
}
