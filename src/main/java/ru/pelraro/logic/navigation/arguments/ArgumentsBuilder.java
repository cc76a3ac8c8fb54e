package ru.pelraro.logic.navigation.arguments;

import android.app.Activity;
import android.os.Bundle;

/**
 * The arguments a screen opened by navigation gets, and the activity that opens it.
 */
public class ArgumentsBuilder {

    private final Activity activity;
    private final Bundle arguments = new Bundle();

    public ArgumentsBuilder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
