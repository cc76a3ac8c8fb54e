/*
 * Pairs a row's title with the Intent for the screen it opens. Both are kept exactly as given,
 * null included, and never change.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Intent;

/**
 * A drawer row that opens a screen.
 */
public class DrawerItem {

    private final String title;
    private final Intent intent;

    public DrawerItem(String title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public Intent getIntent() {
        return intent;
    }
}
