package ru.pelraro.network.api;

/**
 * One server API: the type of the token its requests carry (null when it has none) and the factory
 * of its parts.
 */
public interface ApiInterface {

    String getTokenType();

    ApiFactory getApiFactory();
}
