package ru.pelraro.logic.content;

/**
 * The pay-from-letter plates, each under the name the configuration lists it by.
 */
public enum PayFromLetterPlate {
    RECEIPT_VIEW("receipt"),
    FINES_VIEW("fines"),
    MOBILES_PAYMENT_VIEW("mobiles_payment"),
    ABANDONED_CART_VIEW("abandoned_cart");

    private final String configName;

    PayFromLetterPlate(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
