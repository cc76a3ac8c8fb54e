package ru.pelraro.arbiter;

/**
 * The name some callers give to {@link ArbiterCallback}: an observer that wants only the result.
 */
public abstract class ResultObserver<T> extends ArbiterCallback<T> {
}
