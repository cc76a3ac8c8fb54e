package ru.pelraro.utils;

/**
 * Produces a result from a parameter.
 */
public interface AccessCallback<P, R> {

    R call(P param);
}
