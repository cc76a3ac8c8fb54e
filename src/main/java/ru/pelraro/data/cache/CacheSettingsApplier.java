package ru.pelraro.data.cache;

/**
 * Gives the resource cache the configuration's cache timeout, and, when asked, drops the drawables
 * that are older than it at once.
 */
public class CacheSettingsApplier {

    private final ResourceCache cache;
    private final boolean evictExpired;

    public CacheSettingsApplier(ResourceCache cache, boolean evictExpired) {
        this.cache = cache;
        this.evictExpired = evictExpired;
    }

    public void apply(long cacheTimeoutMillis) {
        cache.setCacheTimeout(cacheTimeoutMillis);
        if (evictExpired) {
            cache.evictExpired();
        }
    }
}
