package ru.pelraro.network.api;

/**
 * Gives the API of a name, as {@code @Authorization(type = ...)} names it.
 */
public interface ApiInterfaceCreator {

    ApiInterface createApiInterface(String apiName);
}
