package ru.pelraro.data.dao;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The changes of the mail content provider's data, as its URIs are notified: each observer hears
 * of the changes of its content types, on the main thread.
 */
public class ObservableContent {

    private static final Uri CONTENT_ROOT = Uri.parse("content://aol.mail.login.app.content");

    private final Context context;
    private final UriMapper uriMapper = new UriMapper();
    private final Map<ContentObserver, android.database.ContentObserver> registered = new HashMap<>();

    public ObservableContent(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void observe(final ContentObserver observer) {
        if (registered.containsKey(observer)) {
            return;
        }
        android.database.ContentObserver resolverObserver = new android.database.ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri == null || Arrays.asList(observer.getContentTypes()).contains(typeOf(uri))) {
                    observer.onContentChanged();
                }
            }
        };
        registered.put(observer, resolverObserver);
        context.getContentResolver().registerContentObserver(CONTENT_ROOT, true, resolverObserver);
    }

    /**
     * The type of a URI of the provider; null for a URI it does not serve.
     */
    private String typeOf(Uri uri) {
        try {
            return uriMapper.getContentType(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized void release(ContentObserver observer) {
        android.database.ContentObserver resolverObserver = registered.remove(observer);
        if (resolverObserver != null) {
            context.getContentResolver().unregisterContentObserver(resolverObserver);
        }
    }
}
