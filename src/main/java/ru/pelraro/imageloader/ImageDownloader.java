package ru.pelraro.imageloader;

/**
 * Loads one image (an avatar, an ad icon) from where it is kept.
 */
public interface ImageDownloader {
}
