/*
 * Wraps a SubscriptionData for the subscription screen's SubscriptionInfo contract. Each getter
 * reads the matching value from the wrapped data when called, so the info shows whatever that data
 * holds at the time.
 */
package ru.pelraro.logic.subscription;

import ru.pelraro.ui.fragments.settings.SubscriptionContract;

/**
 * A subscription as the subscription screen shows it.
 */
public class SubscriptionInfoImpl implements SubscriptionContract.SubscriptionInfo {

    private final SubscriptionData data;

    public SubscriptionInfoImpl(SubscriptionData data) {
        this.data = data;
    }

    @Override
    public String getTitle() {
        return data.getTitle();
    }

    @Override
    public String getPrice() {
        return data.getPrice();
    }

    @Override
    public SubscriptionPeriod getPeriod() {
        return data.getPeriod();
    }

    @Override
    public long getPaidUntilMillis() {
        return data.getPaidUntilMillis();
    }
}
