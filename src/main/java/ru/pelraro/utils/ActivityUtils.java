package ru.pelraro.utils;

import android.app.Activity;

/**
 * Finds the interfaces a fragment's host activity must implement.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * @throws ClassCastException naming both classes when the activity does not implement {@code type}
     */
    public static <T> T cast(Activity activity, Class<T> type) {
        return CastUtils.cast(activity, type);
    }

    /**
     * The activity as the type, or null when it does not implement it.
     */
    public static <T> T find(Activity activity, Class<T> type) {
        return type.isInstance(activity) ? type.cast(activity) : null;
    }
}
