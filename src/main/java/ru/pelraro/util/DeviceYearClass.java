package ru.pelraro.util;

/**
 * The year in which a device like this one was a high-end device, estimated from its processor
 * cores and the memory the application may use: older classes get lighter work.
 */
public final class DeviceYearClass {

    private static final long MB = 1024L * 1024L;

    private DeviceYearClass() {
    }

    public static int get() {
        int cores = Runtime.getRuntime().availableProcessors();
        long memory = Runtime.getRuntime().maxMemory();
        if (cores <= 1 || memory <= 64 * MB) {
            return 2010;
        }
        if (cores <= 2 || memory <= 128 * MB) {
            return 2012;
        }
        if (cores <= 4 || memory <= 256 * MB) {
            return 2014;
        }
        return 2016;
    }
}
