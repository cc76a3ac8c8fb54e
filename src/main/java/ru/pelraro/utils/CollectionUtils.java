/*
 * Turns a string collection into an array sized to it, in iteration order.
 */
package ru.pelraro.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static String[] toArray(Collection<String> collection) {
        return collection.toArray(new String[collection.size()]);
    }
}
