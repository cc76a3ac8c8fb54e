/*
 * Reads a helper by its numeric id and saves helper updates.
 */
package ru.pelraro.config;

import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperUpdate;

public interface HelperRepository {

    Helper getHelper(int helperId);

    void saveHelper(HelperUpdate helper);
}
