package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;

/**
 * What happened to the ads of a place: a statistics event for some ads, the ads' position in the
 * list, or the time they were refreshed. The key names what the action records for its place: the
 * position and refresh time are kept under it (the latest wins), a statistics event is named by it.
 */
public abstract class AdsAction {

    public abstract String getKey();

    public static class Position extends AdsAction {

        private final int position;

        public Position(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String getKey() {
            return "position";
        }
    }

    public static class Statistic extends AdsAction {

        private final List<Long> ids;
        private final AdsStatistic.ActionType actionType;

        /**
         * The ids are copied, so later additions to the caller's list don't change this event.
         */
        public Statistic(List<Long> ids, AdsStatistic.ActionType actionType) {
            this.ids = new ArrayList<>(ids);
            this.actionType = actionType;
        }

        public List<Long> getIds() {
            return ids;
        }

        public AdsStatistic.ActionType getActionType() {
            return actionType;
        }

        @Override
        public String getKey() {
            return actionType + ":" + ids;
        }
    }

    public static class Timestamp extends AdsAction {

        private final long timestamp;

        public Timestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String getKey() {
            return "timestamp";
        }
    }
}
