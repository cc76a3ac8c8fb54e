package ru.pelraro.mailapp;

/**
 * Build switches of the application, as a release build sets them.
 */
public final class MailAppFactories {

    public static final boolean ADB_LOGGING = true;
    public static final boolean FILE_LOGGING = false;
    public static final boolean MEMORY_LOGGING = true;
    public static final boolean FATAL_CONSTRAINTS = false;
    public static final boolean ANALYTICS_ENABLED = true;
    public static final boolean BADGE_ENABLED = true;

    private MailAppFactories() {
    }
}
