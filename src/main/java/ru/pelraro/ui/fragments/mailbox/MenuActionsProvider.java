package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

/**
 * Gives a screen's toolbar menu actions.
 */
public interface MenuActionsProvider {

    /**
     * The actions of the menus the screen inflates, in the given context.
     */
    class Default<T> implements MenuActionsProvider {

        private final Context context;

        public Default(Context context) {
            this.context = context;
        }
    }
}
