package ru.pelraro.logic.subscription;

import aol.mail.login.app.R;

/**
 * How often a subscription is paid.
 */
public enum SubscriptionPeriod {
    MONTH(R.string.subscription_period_month),
    YEAR(R.string.subscription_period_year);

    private final int resId;

    SubscriptionPeriod(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    /**
     * The period of the store's billing period ("P1Y" a year, otherwise a month).
     */
    public static SubscriptionPeriod fromStorePeriod(String period) {
        return "P1Y".equals(period) ? YEAR : MONTH;
    }
}
