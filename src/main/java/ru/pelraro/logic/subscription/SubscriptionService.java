package ru.pelraro.logic.subscription;

import java.util.List;

/**
 * The user's paid subscriptions.
 */
public interface SubscriptionService {

    /**
     * The subscription paid until a time to come, or null when none is.
     */
    SubscriptionData getActiveSubscription();

    /**
     * The subscriptions other than the active one.
     */
    List<SubscriptionData> getOtherSubscriptions();

    /**
     * All the user's subscriptions.
     */
    List<SubscriptionData> getSubscriptions();
}
