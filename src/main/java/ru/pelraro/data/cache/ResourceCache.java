package ru.pelraro.data.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The application's resources with the configuration's overrides: a string the configuration
 * replaces is answered with its text, and a drawable it replaces is loaded from its address. While
 * the cache is enabled, loaded drawables are kept until the cache timeout has passed.
 */
@LogConfig(logLevel = Level.D, logTag = "ResourceCache")
public class ResourceCache extends Resources {

    private static final Log LOG = Log.getLog(ResourceCache.class);

    // An entry's text or address may be missing (null), so these maps allow null values.
    private final Map<String, String> strings = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> drawableUrls = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, LoadedDrawable> drawables = new ConcurrentHashMap<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cacheEnabled;
    private volatile long cacheTimeout;

    public ResourceCache(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    public void reset() {
        strings.clear();
        drawableUrls.clear();
        drawables.clear();
    }

    public void applyOverrides(Collection<StringResEntry> stringEntries, Collection<DrawableResEntry> drawableEntries) {
        for (StringResEntry entry : stringEntries) {
            strings.put(entry.getKey(), entry.getValue());
        }
        for (DrawableResEntry entry : drawableEntries) {
            drawableUrls.put(entry.getKey(), entry.getDrawableUrl());
        }
    }

    public void enableCache() {
        cacheEnabled = true;
    }

    public void disableCache() {
        cacheEnabled = false;
        drawables.clear();
    }

    void setCacheTimeout(long timeoutMillis) {
        cacheTimeout = timeoutMillis;
    }

    void evictExpired() {
        for (Map.Entry<String, LoadedDrawable> entry : drawables.entrySet()) {
            if (isExpired(entry.getValue())) {
                drawables.remove(entry.getKey());
            }
        }
    }

    private boolean isExpired(LoadedDrawable drawable) {
        return drawable.loadedAt + cacheTimeout < System.currentTimeMillis();
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String override = strings.get(getResourceEntryName(id));
        return override != null ? override : super.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return getText(id).toString();
    }

    /**
     * The loaded replacement of the drawable, or null while it is not loaded; a drawable the
     * configuration does not replace is the app's own.
     */
    public BitmapDrawable getBitmapDrawable(int id) {
        if (drawableUrls.get(getResourceEntryName(id)) == null) {
            return (BitmapDrawable) getDrawable(id, null);
        }
        LoadedDrawable loaded = drawables.get(getResourceEntryName(id));
        return loaded == null || isExpired(loaded) ? null : loaded.drawable;
    }

    /**
     * Loads the drawable's replacement in the background and gives it to the callback on the main
     * thread; nothing happens when the configuration does not replace it or the load fails.
     */
    public void loadBitmapDrawable(int id, final DrawableCallback callback) {
        final String key = getResourceEntryName(id);
        final String url = drawableUrls.get(key);
        if (url == null) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("Data is not a decodable image");
                    }
                    final BitmapDrawable drawable = new BitmapDrawable(ResourceCache.this, bitmap);
                    if (cacheEnabled) {
                        drawables.put(key, new LoadedDrawable(drawable));
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    LOG.w("Unable to load drawable " + key, e);
                }
            }
        });
    }

    public interface DrawableCallback {
        void onLoaded(BitmapDrawable drawable);
    }

    private static class LoadedDrawable {
        private final BitmapDrawable drawable;
        private final long loadedAt = System.currentTimeMillis();

        LoadedDrawable(BitmapDrawable drawable) {
            this.drawable = drawable;
        }
    }
}
