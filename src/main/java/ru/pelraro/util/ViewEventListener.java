/*
 * Base listener whose onBindView hooks, with and without a position, are empty, so subclasses
 * override only the ones they need.
 */
package ru.pelraro.util;

import android.view.View;

public class ViewEventListener {
    public void onBindView(View view, int position, Object element) {
        // do nothing
    }

    public void onBindView(View view, Object element) {
        // do nothing
    }
}
