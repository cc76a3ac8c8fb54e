/*
 * Receives the intent a route resolved to and starts it from the builder's activity, with the
 * builder's arguments added as extras. When no app can handle the intent, it logs a warning
 * instead of letting the exception escape.
 */
package ru.pelraro.logic.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.logic.navigation.arguments.ArgumentsBuilder;
import ru.pelraro.util.log.Log;

/**
 * Opens the screen a route found, with the arguments built for it.
 */
public class NavigationObserver extends ArbiterCallback<Intent> {

    private static final Log LOG = Log.getLog(NavigationObserver.class);

    private final ArgumentsBuilder argumentsBuilder;

    public NavigationObserver(ArgumentsBuilder argumentsBuilder) {
        this.argumentsBuilder = argumentsBuilder;
    }

    @Override
    public void onDone(Intent intent) {
        Activity activity = argumentsBuilder.getActivity();
        // A missing or finishing activity means the screen has gone, so the intent is dropped
        // quietly.
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.startActivity(intent.putExtras(argumentsBuilder.getArguments()));
            } catch (ActivityNotFoundException e) {
                LOG.w("no screen for " + intent, e);
            }
        }
    }
}
