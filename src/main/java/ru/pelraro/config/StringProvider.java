/*
 * Looks up a string by Android string resource id; the result may be null.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface StringProvider {

    @Nullable
    String getString(@StringRes int resource);
}
