package ru.pelraro.ui.fragments.settings;

import android.app.Activity;

import java.util.List;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

/**
 * Presenter side of the list of the user's subscriptions.
 */
public interface SubscriptionListContract {

    void loadSubscriptions();

    /**
     * The subscription at the list position is to be managed.
     */
    void onSubscriptionClicked(Activity activity, int position);

    interface SubscriptionListView {

        void showSubscriptions(List<SubscriptionItem> subscriptions);
    }

    interface SubscriptionItem {

        String getTitle();

        String getPrice();

        SubscriptionPeriod getPeriod();
    }
}
