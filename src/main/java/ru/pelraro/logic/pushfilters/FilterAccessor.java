package ru.pelraro.logic.pushfilters;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The push filters as loaded from the database: the item filters and the group filter of each
 * type, and the id of the last action not yet sent.
 */
public class FilterAccessor implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Transformer<PushFilter, Long> CONVERTER_FILTERS_TO_ID = new Transformer<PushFilter, Long>() {
        @Override
        public Long transform(PushFilter input) {
            return input.getId();
        }
    };

    public static final Transformer<PushFilterItem, Long> CONVERTER_FILTERS_TO_ITEM_ID = new Transformer<PushFilterItem, Long>() {
        @Override
        public Long transform(PushFilterItem input) {
            return input.getItemId();
        }
    };

    private final Map<PushFilter.Type, List<PushFilterItem>> filters;
    private final Map<PushFilter.Type, PushFilter> groupFilters;
    private final Long lastActionId;

    /**
     * An accessor of no filters yet (before the filters of the account are loaded).
     */
    public FilterAccessor() {
        this(Collections.<PushFilter.Type, List<PushFilterItem>>emptyMap(), Collections.<PushFilter.Type, PushFilter>emptyMap(), null);
    }

    public FilterAccessor(Map<PushFilter.Type, List<PushFilterItem>> filters,
                          Map<PushFilter.Type, PushFilter> groupFilters, Long lastActionId) {
        this.filters = filters;
        this.groupFilters = groupFilters;
        this.lastActionId = lastActionId;
    }

    public List<PushFilterItem> get(PushFilter.Type type) {
        List<PushFilterItem> items = filters.get(type);
        return items == null ? Collections.<PushFilterItem>emptyList() : items;
    }

    public PushFilter getGroupFilter(PushFilter.Type type) {
        return groupFilters.get(type);
    }

    /**
     * Whether notifications are filtered: some group filter is on.
     */
    public boolean isEnabled() {
        for (PushFilter groupFilter : groupFilters.values()) {
            if (groupFilter.getState()) {
                return true;
            }
        }
        return false;
    }

    public Long getLastActionId() {
        return lastActionId;
    }

    /**
     * Selects the item filters of one account that are in the given state.
     */
    public static class PushFilterByParams implements Predicate<PushFilterItem> {

        private final String account;
        private final boolean state;

        public PushFilterByParams(String account, boolean state) {
            this.account = account;
            this.state = state;
        }

        @Override
        public boolean evaluate(PushFilterItem item) {
            return item.getState() == state && account != null && account.equals(item.getAccount());
        }
    }
}
