package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

/**
 * A screen whose toolbar menu actions come from a {@link MenuActionsProvider}.
 */
public interface MenuActionsHost {

    @NonNull
    MenuActionsProvider getMenuActionsProvider();
}
