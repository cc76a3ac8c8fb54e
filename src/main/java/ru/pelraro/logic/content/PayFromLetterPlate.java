package ru.pelraro.logic.content;

/**
 * The pay-from-letter plates a mail view can show; the configuration names those enabled.
 */
public enum PayFromLetterPlate {
    RECEIPT_VIEW("receipt_view"),
    FINES_VIEW("fines_view"),
    MOBILES_PAYMENT_VIEW("mobiles_payment_view"),
    ABANDONED_CART_VIEW("abandoned_cart_view");

    private final String configName;

    PayFromLetterPlate(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
