package ru.pelraro.data.dao;

/**
 * Told when mail data of one of its MIME types (those {@link UriMapper} gives the provider's URIs)
 * changed.
 */
public interface ContentObserver {

    String[] getContentTypes();

    void onContentChanged();
}
