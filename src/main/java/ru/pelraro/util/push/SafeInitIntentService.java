package ru.pelraro.util.push;

import android.app.IntentService;

/**
 * Base of the app's intent services: an intent whose handling was cut short by the death of the
 * process is delivered again.
 */
public abstract class SafeInitIntentService extends IntentService {

    public SafeInitIntentService(String name) {
        super(name);
        setIntentRedelivery(true);
    }
}
