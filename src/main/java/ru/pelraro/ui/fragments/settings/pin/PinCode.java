package ru.pelraro.ui.fragments.settings.pin;

import java.io.Serializable;

/**
 * A PIN as entered; two PINs are equal when their digits are.
 */
public class PinCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pin;

    public PinCode(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PinCode && pin != null && pin.equals(((PinCode) o).pin);
    }

    @Override
    public int hashCode() {
        return pin == null ? 0 : pin.hashCode();
    }
}
