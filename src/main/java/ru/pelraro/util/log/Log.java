/*
 * Makes a per-class logger and sends its messages through a shared, replaceable list of handlers.
 * getLog reads the class's LogConfig once. Each call such as d or w first checks the logger's own
 * level; dispatch then hands the message to every handler, and each handler may filter again by
 * its own level. The handler list and the constraints mode are static and shared by all loggers,
 * so setHandlers also takes effect for loggers made earlier.
 */
package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class's log: its tag and level come from the class's {@link LogConfig}; messages go to the
 * handlers set with {@link #setHandlers(List)} (until then, to android.util.Log).
 */
public final class Log {

    public enum ConstraintsMode {
        NON_MODIFY,
        FATAL
    }

    /**
     * Until setHandlers runs, a single logcat handler at ALL passes everything, so only each
     * logger's own level decides what is written.
     */
    private static volatile List<LogHandler> handlers =
            Collections.singletonList(LogHandlers.newAdbLogHandler(Level.ALL));
    private static volatile ConstraintsMode constraintsMode = ConstraintsMode.NON_MODIFY;

    private final String tag;
    private final Level level;
    private final String category;

    private Log(String tag, Level level, String category) {
        this.tag = tag;
        this.level = level;
        this.category = category;
    }

    public static Log getLog(Class<?> clazz) {
        LogConfig config = clazz.getAnnotation(LogConfig.class);
        if (config == null) {
            // A class without LogConfig logs under its simple name, at D, with an empty category.
            return new Log(clazz.getSimpleName(), Level.D, "");
        }
        String tag = config.logTag().isEmpty() ? clazz.getSimpleName() : config.logTag();
        return new Log(tag, config.logLevel(), config.logCategory());
    }

    public static Log getLog(Object owner) {
        return getLog(owner.getClass());
    }

    public static void setHandlers(List<LogHandler> newHandlers) {
        // Copying the list keeps later changes to the caller's list out of logging. The volatile
        // swap lets dispatch iterate one snapshot while another thread replaces the list.
        handlers = Collections.unmodifiableList(new ArrayList<>(newHandlers));
    }

    public static void setConstraintMode(ConstraintsMode mode) {
        constraintsMode = mode;
    }

    public static ConstraintsMode getConstraintMode() {
        return constraintsMode;
    }

    /**
     * Logs the uncaught exception, then hands it on to {@code next}.
     */
    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler next) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Calls dispatch directly under the tag UncaughtException, so no logger's level
                // check applies.
                dispatch(Level.E, "UncaughtException", "Uncaught exception in " + thread.getName(), throwable);
                // With no next handler, the exception is only logged and nothing further handles
                // it.
                if (next != null) {
                    next.uncaughtException(thread, throwable);
                }
            }
        };
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    public void v(String message) {
        log(Level.V, message, null);
    }

    public void v(String message, Throwable throwable) {
        log(Level.V, message, throwable);
    }

    public void d(String message) {
        log(Level.D, message, null);
    }

    public void d(String message, Throwable throwable) {
        log(Level.D, message, throwable);
    }

    public void i(String message) {
        log(Level.I, message, null);
    }

    public void i(String message, Throwable throwable) {
        log(Level.I, message, throwable);
    }

    public void w(String message) {
        log(Level.W, message, null);
    }

    public void w(String message, Throwable throwable) {
        log(Level.W, message, throwable);
    }

    public void e(String message) {
        log(Level.E, message, null);
    }

    public void e(String message, Throwable throwable) {
        log(Level.E, message, throwable);
    }

    private void log(Level messageLevel, String message, Throwable throwable) {
        if (level.allows(messageLevel)) {
            dispatch(messageLevel, tag, message, throwable);
        }
    }

    private static void dispatch(Level messageLevel, String tag, String message, Throwable throwable) {
        for (LogHandler handler : handlers) {
            handler.log(messageLevel, tag, message, throwable);
        }
    }
}
