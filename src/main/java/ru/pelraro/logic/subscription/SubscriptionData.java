/*
 * Holds one bought subscription: its title, its price as text, its period and the time in
 * milliseconds until which it is paid. All fields are set once in the constructor and only read
 * after that.
 */
package ru.pelraro.logic.subscription;

/**
 * A subscription the user bought.
 */
public class SubscriptionData {

    private final String title;
    private final String price;
    private final SubscriptionPeriod period;
    private final long paidUntilMillis;

    public SubscriptionData(String title, String price, SubscriptionPeriod period, long paidUntilMillis) {
        this.title = title;
        this.price = price;
        this.period = period;
        this.paidUntilMillis = paidUntilMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }

    public long getPaidUntilMillis() {
        return paidUntilMillis;
    }
}
