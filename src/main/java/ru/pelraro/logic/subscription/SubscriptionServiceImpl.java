/*
 * Turns the app store's subscription purchases into SubscriptionData and picks the active one
 * among them. Each public method starts from a fresh list built by getSubscriptions, so every call
 * asks the store and reads the clock again. Two calls can therefore disagree if a subscription
 * expires between them.
 */
package ru.pelraro.logic.subscription;

import java.util.ArrayList;
import java.util.List;

import billing.AppStore;

/**
 * The subscriptions the app store has of the user.
 */
public class SubscriptionServiceImpl implements SubscriptionService {

    @Override
    public SubscriptionData getActiveSubscription() {
        return findActive(getSubscriptions());
    }

    @Override
    public List<SubscriptionData> getOtherSubscriptions() {
        List<SubscriptionData> others = getSubscriptions();
        // When none is active, remove(null) finds no null entry and leaves the list as it is;
        // otherwise it drops the entry findActive just returned.
        others.remove(findActive(others));
        return others;
    }

    private static SubscriptionData findActive(List<SubscriptionData> subscriptions) {
        long now = System.currentTimeMillis();
        for (SubscriptionData subscription : subscriptions) {
            // The first match in store order wins. A paid-until time exactly equal to now counts
            // as expired, because the comparison is strict.
            if (subscription.getPaidUntilMillis() > now) {
                return subscription;
            }
        }
        return null;
    }

    @Override
    public List<SubscriptionData> getSubscriptions() {
        List<SubscriptionData> subscriptions = new ArrayList<>();
        for (AppStore.Purchase purchase : AppStore.get().getSubscriptions()) {
            subscriptions.add(new SubscriptionData(purchase.title, purchase.price,
                    SubscriptionPeriod.fromStorePeriod(purchase.period), purchase.expiryTimeMillis));
        }
        return subscriptions;
    }
}
