package ru.pelraro.ui;

/**
 * An activity that hosts a screen's content fragment; the fragment's lists take it to reach
 * their host.
 */
public interface ContentHost {
}
