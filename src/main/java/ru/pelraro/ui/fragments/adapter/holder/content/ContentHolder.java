package ru.pelraro.ui.fragments.adapter.holder.content;

import android.view.View;

/**
 * The views of a list row's content.
 */
public class ContentHolder {

    private final View view;

    public ContentHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
