package ru.pelraro.ui.fragments.tutorial.delegate;

/**
 * The tutorial as the fragments of a screen reach it.
 */
public interface FragmentTutorial {
}
