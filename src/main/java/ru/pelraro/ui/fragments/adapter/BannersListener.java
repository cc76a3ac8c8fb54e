package ru.pelraro.ui.fragments.adapter;

/**
 * The name another version of the mail view gives the holder of a loaded ad banner that its
 * banner layouts are built with; here that is {@link AdBannerAdapter}, which implements it. Ads
 * are not part of this build.
 */
public interface BannersListener {
}
