/*
 * Read-only view of an ad banner: title, description, icon and image URLs, rating, call-to-action
 * label and an image downloader.
 */
package ru.pelraro.logic.content;

import ru.pelraro.imageloader.ImageDownloader;

public interface AdBanner {
    String getTitle();

    CharSequence getDescription();

    String getIconUrl();

    String getImageUrl();

    ImageDownloader getAvatarDownloader();

    double getRating();

    CharSequence getCtaTitle();
}
