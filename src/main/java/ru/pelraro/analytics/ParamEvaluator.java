package ru.pelraro.analytics;

/**
 * Works out the key of a banner parameter of an analytics event.
 */
public interface ParamEvaluator<T> extends Evaluator<T> {

    String bannerKey(T param);
}
