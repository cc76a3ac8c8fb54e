package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeUtils;

/**
 * A plate shown until its limit counts the most impressions, and then only the given time after
 * its last impression, which the local storage keeps. The given event counts as an impression.
 */
public class ImpressionPlate implements PlateRule {

    private static final String LAST_IMPRESSION = "last_impression";

    private final long minIntervalMillis;
    private final int maxImpressions;
    private final EventsAcceptor.Event impression;
    private final PlateLimit limit;
    private final TimeUtils.Clock clock;
    private final MemoryStorage localStorage;

    public ImpressionPlate(long minIntervalMillis, int maxImpressions, EventsAcceptor.Event impression,
                           PlateLimit limit, TimeUtils.Clock clock, MemoryStorage localStorage) {
        this.minIntervalMillis = minIntervalMillis;
        this.maxImpressions = maxImpressions;
        this.impression = impression;
        this.limit = limit;
        this.clock = clock;
        this.localStorage = localStorage;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return limit.count() < maxImpressions && (!localStorage.contains(LAST_IMPRESSION)
                || clock.currentTimeMillis() - localStorage.get(LAST_IMPRESSION, 0) >= minIntervalMillis);
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        if (event == impression) {
            limit.add();
            localStorage.put(LAST_IMPRESSION, clock.currentTimeMillis());
        }
    }
}
