package ru.pelraro.logic.content;

/**
 * Takes down the notifications of an account, of one kind (found through the Locator).
 */
public interface NotificationCanceller {

    void cancel(CancelNotificationParams params);
}
