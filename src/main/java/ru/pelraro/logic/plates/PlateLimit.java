package ru.pelraro.logic.plates;

import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.TimeUtils;

/**
 * Counts a plate's impressions against its limit.
 */
public interface PlateLimit {

    int count();

    void add();

    /**
     * Counts the impressions of the current period: periods of the given days follow one another
     * from the start time, and each begins at zero.
     */
    class ByPeriod implements PlateLimit {

        private static final String PERIOD = "period";
        private static final String COUNT = "count";

        private final MemoryStorage storage;
        private final long start;
        private final long periodMillis;
        private final TimeUtils.Clock clock;

        public ByPeriod(MemoryStorage storage, long start, int periodInDays, TimeUtils.Clock clock) {
            this.storage = storage;
            this.start = start;
            this.periodMillis = TimeUnit.DAYS.toMillis(periodInDays);
            this.clock = clock;
        }

        private long currentPeriod() {
            return (clock.currentTimeMillis() - start) / periodMillis;
        }

        @Override
        public int count() {
            return storage.get(PERIOD, -1) == currentPeriod() ? (int) storage.get(COUNT, 0) : 0;
        }

        @Override
        public void add() {
            int count = count();
            storage.put(PERIOD, currentPeriod());
            storage.put(COUNT, count + 1);
        }
    }
}
