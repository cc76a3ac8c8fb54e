/*
 * Contract for a source that pushes values to a result handler until released.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.logic.content.DataManager;

public interface DataSource2<L> {

    void release();

    void observe(DataManager.ResultHandler<L> resultHandler);
}
