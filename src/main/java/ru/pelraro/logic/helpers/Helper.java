package ru.pelraro.logic.helpers;

/**
 * The stored state of one helper of an account: whether it is enabled and whether the user has
 * seen it.
 */
public class Helper {

    private final boolean enabled;
    private final boolean shown;

    public Helper(boolean enabled, boolean shown) {
        this.enabled = enabled;
        this.shown = shown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShown() {
        return shown;
    }
}
