/*
 * Keeps a bounded in-memory record of every analytics event handed to it, short or detailed. Each
 * event is forwarded to the wrapped sender only when the tracker is enabled. The alias methods
 * (track, sendEvent, logEvent, trackExtended, logDetailedEvent) all lead to trackEvent or
 * trackDetailedEvent. That pair records first and forwards second. Access to the record list is
 * synchronized on the tracker; forwarding is not. Instances are looked up through the context's
 * Locator.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The application's analytics tracker: records the events it is handed (the latest
 * {@link #MAX_RECORDED_EVENTS}) and, while analytics is enabled, hands them on to its sender.
 */
@LogConfig(logLevel = Level.D, logTag = "AnalyticsTracker")
public class AnalyticsTracker implements AnalyticsSender, TrackerContext, EventLogger {

    private static final Log LOG = Log.getLog(AnalyticsTracker.class);

    /**
     * Cap on the record: adding a 101st event drops the oldest, so at most 100 are kept.
     */
    static final int MAX_RECORDED_EVENTS = 100;

    private final AnalyticsSender sender;
    /**
     * Fixed at construction; when false, events are still recorded but never reach the sender.
     */
    private final boolean enabled;
    /**
     * Guarded by the tracker's own monitor through its synchronized methods.
     */
    private final LinkedList<Event> events = new LinkedList<>();

    public AnalyticsTracker(AnalyticsSender sender, boolean enabled) {
        this.sender = sender;
        this.enabled = enabled;
    }

    public static AnalyticsTracker from(Context context) {
        // Returns whatever instance was registered in the Locator; the tracker does not register
        // itself.
        return Locator.from(context).locate(AnalyticsTracker.class);
    }

    public static AnalyticsTracker getInstance(Context context) {
        return from(context);
    }

    /**

     * The tracker (the name the mail view uses).
     */
    public static AnalyticsTracker get(Context context) {
        return from(context);
    }
    /**
     * Tracks the event (the name the drawer uses).
     */
    public void track(String name, Map<String, String> params) {
        trackEvent(name, params);
    }


    @Override
    public void trackExtended(String name, Map<String, String> params) {
        trackDetailedEvent(name, params);
    }
    @Override
    public void logEvent(String name, Map<String, String> params) {
        trackEvent(name, params);
    }
    @Override
    public void logDetailedEvent(String name, Map<String, String> params) {
        trackDetailedEvent(name, params);
    }
    @Override
    public void trackEvent(String name, Map<String, String> params) {
        // Recording happens before forwarding, so an event is kept even if the sender throws.
        record(new Event(name, params, false));
        if (enabled) {
            // The sender gets the caller's own map, while the recorded Event holds a copy of it.
            sender.trackEvent(name, params);
        }
    }

    /**
     * Tracks the event (the name the screens use).
     */
    public void sendEvent(String name, Map<String, String> params) {
        trackEvent(name, params);
    }

    @Override
    public void trackDetailedEvent(String name, Map<String, String> params) {
        record(new Event(name, params, true));
        if (enabled) {
            sender.trackDetailedEvent(name, params);
        }
    }

    /**
     * The recorded events, oldest first.
     */
    public synchronized List<Event> getEvents() {
        // Returns a copy so callers can iterate while other threads keep recording.
        return new ArrayList<>(events);
    }

    /**
     * Forgets the recorded events.
     */
    public synchronized void clear() {
        events.clear();
    }

    private synchronized void record(Event event) {
        // Logs the event's toString form at debug level on every call.
        LOG.d("Event " + event);
        events.addLast(event);
        // Checked after adding: the size goes from 100 to 101, then the oldest event is removed,
        // giving 100.
        if (events.size() > MAX_RECORDED_EVENTS) {
            events.removeFirst();
        }
    }

    public static final class Event {
        private final String name;
        private final Map<String, String> params;
        private final boolean detailed;

        Event(String name, Map<String, String> params, boolean detailed) {
            this.name = name;
            // A null map becomes an empty one. Otherwise the entries are copied in order and
            // wrapped as read-only, so later changes to the caller's map leave the record
            // unchanged.
            this.params = params == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(params));
            this.detailed = detailed;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            // A detailed event "open" with {id=5} prints as "(detailed) open {id=5}".
            return (detailed ? "(detailed) " : "") + name + " " + params;
        }
    }
}
