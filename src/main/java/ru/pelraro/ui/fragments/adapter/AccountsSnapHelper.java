/*
 * Adds no behaviour of its own to LinearSnapHelper. It only keeps the layout manager and adapter
 * it is given, so the carousel snaps the way the library's helper does.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;

/**
 * Stops the drawer's account carousel on an account.
 */
public class AccountsSnapHelper extends LinearSnapHelper {

    private final LinearLayoutManager layoutManager;
    private final AccountsAdapter adapter;

    public AccountsSnapHelper(LinearLayoutManager layoutManager, AccountsAdapter adapter) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }
}
