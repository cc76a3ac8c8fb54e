package ru.pelraro.util.log;

/**
 * Log levels, lowest first. A message is written when its level is at or above the configured one.
 */
public enum Level {
    ALL(android.util.Log.VERBOSE),
    V(android.util.Log.VERBOSE),
    D(android.util.Log.DEBUG),
    I(android.util.Log.INFO),
    W(android.util.Log.WARN),
    E(android.util.Log.ERROR);

    private final int priority;

    Level(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public boolean allows(Level messageLevel) {
        return messageLevel.ordinal() >= ordinal();
    }
}
