package ru.pelraro.util.connection_class;

/**
 * Whether the connection quality is measured, and from which bandwidth on it counts.
 */
public class ConnectionClassConfig {

    private final boolean enabled;
    private final int threshold;

    public ConnectionClassConfig(boolean enabled, int threshold) {
        this.enabled = enabled;
        this.threshold = threshold;
    }
}
