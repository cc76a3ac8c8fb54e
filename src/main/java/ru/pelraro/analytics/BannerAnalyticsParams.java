package ru.pelraro.analytics;

/**
 * Turns a value into the text of an analytics parameter.
 */
public interface BannerAnalyticsParams<T> {

    String format(T value);
}
