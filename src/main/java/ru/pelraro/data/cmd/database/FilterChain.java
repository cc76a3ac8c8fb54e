/*
 * Runs a collection through a list of content filters in turn, each filter getting the previous
 * one's output. The chain is itself a content filter, so chains can nest; it is built by of and
 * grown by add, which returns the same chain.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Content filters applied one after the other, in the order added.
 */
public class FilterChain implements ContentFilter<Object> {

    private final List<ContentFilter> filters;

    private FilterChain(List<ContentFilter> filters) {
        this.filters = filters;
    }

    /**
     * The array is copied into an ArrayList because the fixed-size Arrays.asList view would throw
     * on add, and later adds never write into the caller's array.
     */
    public static FilterChain of(ContentFilter[] filters) {
        return new FilterChain(new ArrayList<>(Arrays.asList(filters)));
    }

    public FilterChain add(ContentFilter filter) {
        filters.add(filter);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<Object> filter(Collection<Object> allContentItems) {
        // With no filters the input collection itself is returned.
        Collection<Object> items = allContentItems;
        for (ContentFilter filter : filters) {
            items = filter.filter(items);
        }
        return items;
    }
}
