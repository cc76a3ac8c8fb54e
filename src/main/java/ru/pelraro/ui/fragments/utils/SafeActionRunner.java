package ru.pelraro.ui.fragments.utils;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Runs an action only while its activity is there and not finishing, so a tap that arrives as
 * the screen closes does nothing.
 */
public class SafeActionRunner {

    @Nullable
    private final Activity activity;
    private Runnable action;

    private SafeActionRunner(@Nullable Activity activity) {
        this.activity = activity;
    }

    public static SafeActionRunner from(@Nullable Activity activity) {
        return new SafeActionRunner(activity);
    }

    public SafeActionRunner withAction(Runnable action) {
        this.action = action;
        return this;
    }

    public void execute() {
        if (activity != null && !activity.isFinishing() && action != null) {
            action.run();
        }
    }
}
