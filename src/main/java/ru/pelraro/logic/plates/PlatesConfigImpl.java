package ru.pelraro.logic.plates;

import android.content.Context;

/**
 * The plates' part of the configuration services, for the application's context.
 */
public class PlatesConfigImpl {

    private final Context context;

    public PlatesConfigImpl(Context context) {
        this.context = context;
    }

    public static PlatesConfigImpl from(Context context) {
        return new PlatesConfigImpl(context.getApplicationContext());
    }
}
