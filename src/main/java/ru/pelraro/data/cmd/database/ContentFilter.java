package ru.pelraro.data.cmd.database;

import java.util.Collection;

/**
 * Chooses among selected ad contents in memory, after the database query.
 */
public interface ContentFilter<T> {
    Collection<T> filter(Collection<T> allContentItems);
}
