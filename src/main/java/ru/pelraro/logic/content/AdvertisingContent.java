package ru.pelraro.logic.content;

/**
 * Ad content loaded for a place in the app; T is the content's own type.
 */
public interface AdvertisingContent<T> {

    Advertising.Type getType();
}
