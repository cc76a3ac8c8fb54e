package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.SystemClock;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Times the stages of showing a mail (opening, loading the body, preparing, rendering and laying
 * out its HTML) and logs how long each took.
 */
@LogConfig(logTag = "PerformanceMonitor", logLevel = Level.D)
public class PerformanceMonitor {

    private static final Log LOG = Log.getLog(PerformanceMonitor.class);

    private final Timer openTimer = new Timer("open");
    private final Timer bodyTimer = new Timer("body");
    private final Timer prepareTimer = new Timer("prepare");
    private final Timer renderTimer = new Timer("render");
    private final Timer layoutTimer = new Timer("layout");

    public static PerformanceMonitor from(Context context) {
        return Locator.from(context).locate(PerformanceMonitor.class);
    }

    public Timer getOpenTimer() {
        return openTimer;
    }

    public Timer getBodyTimer() {
        return bodyTimer;
    }

    public Timer getPrepareTimer() {
        return prepareTimer;
    }

    public Timer getRenderTimer() {
        return renderTimer;
    }

    public Timer getLayoutTimer() {
        return layoutTimer;
    }

    /**
     * One stage: stop logs the time since start; a stop without a start logs nothing.
     */
    public static class Timer {
        private final String name;
        private long startedAt = -1;

        Timer(String name) {
            this.name = name;
        }

        public synchronized void start() {
            startedAt = SystemClock.elapsedRealtime();
        }

        public synchronized void stop() {
            if (startedAt >= 0) {
                LOG.d(name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
                startedAt = -1;
            }
        }
    }
}
