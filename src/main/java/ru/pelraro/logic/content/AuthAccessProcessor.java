package ru.pelraro.logic.content;

import android.content.Context;

/**
 * Access processor of a denied authorization.
 */
public class AuthAccessProcessor {

    /**
     * Removes the notifications of a login whose authorization is gone.
     */
    public interface NotificationsRemover {
        void clearNotifications(String login, Context context);
    }
}
