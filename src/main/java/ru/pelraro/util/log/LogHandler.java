package ru.pelraro.util.log;

/**
 * Where log messages go.
 */
public interface LogHandler {
    void log(Level level, String tag, String message, Throwable throwable);
}
