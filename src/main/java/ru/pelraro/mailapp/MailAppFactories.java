/*
 * Holds compile-time switches for logging, constraint checks, analytics and the badge, plus one
 * shared factory that builds the push transport and the push updater. The updater takes a
 * transport, so a caller creates the transport first and passes it in.
 */
package ru.pelraro.mailapp;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;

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

    /**
     * One instance is shared by all callers, who reach createTransport and createUpdater through
     * this field.
     */
    public static final Factory factory = new Factory();

    private MailAppFactories() {
    }

    /**
     * Makes the services whose kind depends on the build.
     */
    public static class Factory {

        public PushMessagesTransport createTransport(MailApplication app) {
            return new PushMessagesTransport(app);
        }

        public PushUpdater createUpdater(MailApplication app, PushMessagesTransport transport) {
            return new PushUpdater(app, transport);
        }
    }
}
