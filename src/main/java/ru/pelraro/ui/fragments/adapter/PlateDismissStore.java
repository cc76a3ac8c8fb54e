/*
 * Stores one boolean per plate id in a private preferences file that all plates share, so each id
 * is its own key.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, across restarts, whether the user dismissed the plate with the given id.
 */
public class PlateDismissStore {

    private static final String PREFS_NAME = "plate_dismiss_store";

    private final SharedPreferences prefs;
    private final String plateId;

    public PlateDismissStore(Context context, String plateId) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.plateId = plateId;
    }

    public boolean isDismissed() {
        // A plate never marked, or cleared since, reads as not dismissed.
        return prefs.getBoolean(plateId, false);
    }

    public void markDismissed() {
        // apply writes to disk in the background, but the value reads back at once.
        prefs.edit().putBoolean(plateId, true).apply();
    }

    public void clear() {
        prefs.edit().remove(plateId).apply();
    }
}
