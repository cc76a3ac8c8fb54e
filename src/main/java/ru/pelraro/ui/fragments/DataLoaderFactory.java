package ru.pelraro.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the address-book data loaders of the screens; they share one cache.
 */
public final class DataLoaderFactory {

    private static final Map<String, Drawable> CACHE = new HashMap<>();

    private DataLoaderFactory() {
    }

    public static DataLoader create(Context context) {
        return new DataLoader(context.getApplicationContext(), CACHE);
    }

    public static void clearCache(Context context) {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
