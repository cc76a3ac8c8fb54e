package ru.pelraro.ui.fragments.adapter;

/**
 * Stand-in for the adapter that holds a loaded ad banner: ads are not part of this build, so it
 * never holds one.
 */
public class AdBannerAdapter {
}
