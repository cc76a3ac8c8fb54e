package ru.pelraro.logic.helpers;

/**
 * The callbacks of helper changes.
 */
public final class HelperCallbacks {

    private HelperCallbacks() {
    }

    public interface UpdateListener {
        void onUpdated(HelperUpdate update);
    }
}
