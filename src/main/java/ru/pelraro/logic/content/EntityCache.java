package ru.pelraro.logic.content;

/**
 * The cached entities of one kind keyed by ID, as the data manager hands them to the loaders:
 * a data source whose list, count and flag requests read and refresh the cache.
 */
public interface EntityCache<T, ID> extends CrudDataSource<T, ID> {
}
