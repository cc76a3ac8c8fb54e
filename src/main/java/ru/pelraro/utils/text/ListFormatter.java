/*
 * Joins strings with a comma and a space, so ["a", "b"] gives "a, b".
 */
package ru.pelraro.utils.text;

import android.text.TextUtils;

import java.util.List;

/**
 * Lists as text.
 */
public final class ListFormatter {

    private ListFormatter() {
    }

    public static String join(List<String> items) {
        return TextUtils.join(", ", items);
    }
}
