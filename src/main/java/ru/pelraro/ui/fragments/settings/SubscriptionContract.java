/*
 * Contract between the subscription screen's presenter and its view. The presenter loads data and
 * handles button taps, then calls back the view to show a subscription, report that there is none,
 * or navigate. SubscriptionInfo carries the values the view shows.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

public interface SubscriptionContract {

    void loadSubscription();

    void onAnotherSubscriptionClicked();

    void onSettingsClicked();

    interface SubscriptionView {

        void onNoSubscription();

        void showSubscription(SubscriptionInfo info, boolean hasAnotherSubscription);

        void onSettings();

        void onClose();
    }

    interface SubscriptionInfo {

        String getTitle();

        String getPrice();

        SubscriptionPeriod getPeriod();

        long getPaidUntilMillis();
    }
}
