package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;

/**
 * The manager of the app's tutorial, registered at start by {@code TutorialSetup} on the
 * application's context. Nothing in these sources asks it for anything yet.
 */
public class TutorialManager {

    private final Context context;

    public TutorialManager(Context context) {
        this.context = context;
    }
}
