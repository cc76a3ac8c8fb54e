package billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app store's billing service, which can't be had here: it lists the user's
 * subscription purchases. No purchase is ever made here, so it answers unpaid (an empty list).
 */
public class AppStore {

    private static final AppStore INSTANCE = new AppStore();

    private final List<Purchase> purchases = new ArrayList<>();

    public static AppStore get() {
        return INSTANCE;
    }

    /**
     * The user's subscription purchases, active or lapsed.
     */
    public synchronized List<Purchase> getSubscriptions() {
        return new ArrayList<>(purchases);
    }

    /**
     * A subscription purchase as the store reports it.
     */
    public static class Purchase {
        public final String title;
        public final String price;
        /** ISO-8601 billing period, "P1M" or "P1Y". */
        public final String period;
        public final long expiryTimeMillis;

        public Purchase(String title, String price, String period, long expiryTimeMillis) {
            this.title = title;
            this.price = price;
            this.period = period;
            this.expiryTimeMillis = expiryTimeMillis;
        }
    }
}
