package ru.pelraro.utils;

/**
 * Casts that fail with a message naming both classes.
 */
public final class CastUtils {

    private CastUtils() {
    }

    public static <T> T cast(Object object, Class<T> type) {
        if (!type.isInstance(object)) {
            throw new ClassCastException((object == null ? "null" : object.getClass().getName())
                    + " must implement " + type.getName());
        }
        return type.cast(object);
    }
}
