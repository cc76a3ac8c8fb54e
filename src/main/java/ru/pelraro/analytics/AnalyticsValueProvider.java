package ru.pelraro.analytics;

/**
 * Gives the value of an analytics parameter.
 */
public interface AnalyticsValueProvider<T> extends Evaluator<T> {

    String onAnalyticsValue(T params);
}
