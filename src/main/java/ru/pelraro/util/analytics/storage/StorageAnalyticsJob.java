/*
 * Measures the databases, files and cache directories by walking them recursively, then sends the
 * three sizes in kilobytes as one analytics event.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.util.scheduling.Job;

/**
 * Reports how much storage the application takes: the sizes, in kilobytes, of its databases, its
 * files and its cache, as the event "Storage_Usage".
 */
public class StorageAnalyticsJob implements Job {

    @Override
    public boolean run(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        // The parent of a database path is the databases directory. Integer division truncates, so
        // 1536 bytes report as 1 and anything under 1024 bytes as 0.
        params.put("databases", String.valueOf(size(context.getDatabasePath("any").getParentFile()) / 1024));
        params.put("files", String.valueOf(size(context.getFilesDir()) / 1024));
        params.put("cache", String.valueOf(size(context.getCacheDir()) / 1024));
        AnalyticsTracker.from(context).trackEvent("Storage_Usage", params);
        return true;
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        // listFiles gives null for a directory it cannot list, which then counts as 0 bytes; a
        // missing file or directory also counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
