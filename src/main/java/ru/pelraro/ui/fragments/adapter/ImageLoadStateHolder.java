package ru.pelraro.ui.fragments.adapter;

/**
 * The image loading state of a shown mail; the mail view keeps one, nothing reads it yet.
 */
public class ImageLoadStateHolder {
}
