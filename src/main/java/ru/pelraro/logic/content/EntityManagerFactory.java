package ru.pelraro.logic.content;

import java.io.Serializable;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Picks one of the data manager's entity managers (messages, threads, search, ...); it travels
 * with the screen that lists them, so it is Serializable.
 */
public interface EntityManagerFactory<T, ID> extends Serializable {

    CrudDataSource<T, ID> create(CommonDataManager common);
}
