package ru.pelraro.imageloader;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The image loaders of the accounts, one a login, made on first request.
 */
public class ImageLoaderRepository {

    private final Map<String, ImageLoader> loaders = new HashMap<>();

    public synchronized ImageLoader getImageLoader(String login) {
        ImageLoader loader = loaders.get(login);
        if (loader == null) {
            loader = new ImageLoader(login);
            loaders.put(login, loader);
        }
        return loader;
    }

    @Nullable
    public synchronized ImageLoader findImageLoader(String login) {
        return loaders.get(login);
    }
}
