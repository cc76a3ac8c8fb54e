package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.delegate.FragmentTutorial;

/**
 * A screen that shows the tutorial, for itself and for its fragments.
 */
public interface TutorialHost {

    ActivityTutorial getActivityTutorial();

    FragmentTutorial getFragmentTutorial();
}
