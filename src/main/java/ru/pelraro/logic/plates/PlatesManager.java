package ru.pelraro.logic.plates;

import android.content.Context;

/**
 * The plates of the mail view, kept for the application's context.
 */
public class PlatesManager {

    private final Context context;

    public PlatesManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
