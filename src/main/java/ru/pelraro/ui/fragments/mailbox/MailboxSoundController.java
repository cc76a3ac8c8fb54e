package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.SystemClock;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Times the mailbox's phases (a search in the stored mails, a search on the server): each tracker
 * is started when its phase begins and stopped when the phase ends, and logs how long it took.
 */
@LogConfig(logLevel = Level.D, logTag = "MailboxSoundController")
public class MailboxSoundController {

    private static final Log LOG = Log.getLog(MailboxSoundController.class);

    private final Tracker localSearchTracker = new Tracker("local search");
    private final Tracker serverSearchTracker = new Tracker("server search");
    private final Tracker openSound = new Tracker("open mail");

    public static MailboxSoundController from(Context context) {
        return Locator.from(context).locate(MailboxSoundController.class);
    }

    public Tracker getLocalSearchTracker() {
        return localSearchTracker;
    }

    public Tracker getServerSearchTracker() {
        return serverSearchTracker;
    }

    /**
     * Started when a mail is tapped in a list; stopped when the mail shows.
     */
    public Tracker getOpenSound() {
        return openSound;
    }

    /**
     * A tracker of its own for a phase that is not one of the above, e.g. the first sync after
     * signing in.
     */
    public Tracker createTask() {
        return new Tracker("task");
    }

    public static class Tracker {
        private final String name;
        private long startTime = -1;

        Tracker(String name) {
            this.name = name;
        }

        public synchronized void start() {
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Logs the time since the start; a tracker that was not started logs nothing.
         */
        public synchronized void stop() {
            if (startTime >= 0) {
                LOG.d(name + " took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
                startTime = -1;
            }
        }
    }
}
