/*
 * Answers isOnline from a value cached for five minutes and asks NetworkUtils again only after
 * that. The constructor primes the cache.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.NetworkUtils;

public class ConnectivityCache implements ConnectivityChecker {

    private static final long CACHE_DURATION = TimeUnit.MINUTES.toMillis(5);

    private final Context context;
    private long lastCheckTime;
    private Boolean cachedValue;

    public ConnectivityCache(Context context) {
        this.context = context.getApplicationContext();
        // lastCheckTime is still 0 here, so the cache counts as expired and this call performs a
        // real check.
        cachedValue = isOnline();
    }

    @Override
    public boolean isOnline() {
        // Expired means more than five minutes (300000 ms) have passed since the last real check.
        if (isCacheExpired() || cachedValue == null) {
            lastCheckTime = System.currentTimeMillis();
            cachedValue = NetworkUtils.hasInternetConnection(context);
        }
        return cachedValue;
    }

    // True when the cached value is older than CACHE_DURATION
    private boolean isCacheExpired() {
        return System.currentTimeMillis() - lastCheckTime > CACHE_DURATION;
    }

}
