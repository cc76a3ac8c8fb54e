/*
 * Gives each account a horizontal gap of about 8dp, split evenly into the left and right offsets.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the drawer's accounts apart.
 */
public class AccountsItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 2.625, 8 × 2.625 = 21 px. Halving with integer division gives 10 px per side,
        // so 20 px in all.
        int space = Math.round(8 * view.getResources().getDisplayMetrics().density);
        outRect.set(space / 2, 0, space / 2, 0);
    }
}
