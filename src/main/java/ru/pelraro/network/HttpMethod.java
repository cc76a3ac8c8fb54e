package ru.pelraro.network;

/**
 * Where a request parameter goes: the URL's query (GET) or the request body (POST).
 */
public enum HttpMethod {
    GET,
    POST
}
