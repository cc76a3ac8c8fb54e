package ru.pelraro.analytics;

/**
 * Works out the value of an analytics parameter from a given value.
 */
public interface Evaluator<T> {
}
