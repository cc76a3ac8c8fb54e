package ru.pelraro.ui;

import android.app.Activity;

import ru.pelraro.ui.fragments.tutorial.delegate.FragmentTutorial;

/**
 * The tutorial of a screen, for the screen and its fragments alike.
 */
public class ActivityTutorialDelegate implements ActivityTutorial, FragmentTutorial {

    public ActivityTutorialDelegate(Activity activity) {
    }
}
