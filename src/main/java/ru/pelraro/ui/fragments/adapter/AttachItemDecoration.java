package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aol.mail.login.app.R;

/**
 * Spaces the rows of the attachment list: a gap before every row but the first.
 */
public class AttachItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public AttachItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.mailview_attach_item_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing;
        }
    }
}
