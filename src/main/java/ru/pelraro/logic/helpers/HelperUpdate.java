package ru.pelraro.logic.helpers;

/**
 * A change of one helper. Only the values that were set are changed. A forced update is applied
 * even when the helper already has the value.
 */
public class HelperUpdate {

    private final int index;
    private Boolean enabled;
    private Boolean shown;
    private boolean forced;

    public HelperUpdate(int index) {
        this.index = index;
    }

    public HelperUpdate setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public HelperUpdate setShown(boolean shown) {
        this.shown = shown;
        return this;
    }

    public HelperUpdate setForced() {
        forced = true;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getShown() {
        return shown;
    }

    public boolean isForced() {
        return forced;
    }
}
