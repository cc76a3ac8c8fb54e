/*
 * Builds a one-line text of the device's available and total memory, its low-memory flag, and the
 * heap in use against the heap limit.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How the memory stands: the device's (available, total, low) and the app's heap (max, used).
 */
public final class MemoryInfoCollector {

    private MemoryInfoCollector() {
    }

    public static String collect(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service the memory info keeps its zero defaults, so the device part
        // reads "available 0 of 0".
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        Runtime runtime = Runtime.getRuntime();
        return "device available " + info.availMem + " of " + info.totalMem + (info.lowMemory ? " (low)" : "")
                + ", heap used " + (runtime.totalMemory() - runtime.freeMemory()) + " of " + runtime.maxMemory();
    }
}
