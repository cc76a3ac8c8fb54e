package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays the drawer's accounts out in a row.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
