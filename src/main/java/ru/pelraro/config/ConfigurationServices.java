/*
 * Services exposed to configuration code: a helper repository, a string provider, and factories
 * for plain and cached plate storage, on top of the plate storage access it inherits from
 * PlateStorageProvider.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;

import ru.pelraro.logic.plates.MemoryStorage;

public interface ConfigurationServices extends PlateStorageProvider {

    @NonNull
    HelperRepository getHelperRepository();

    @NonNull
    MemoryStorage createPlate(String name, String profileUrl);

    @NonNull
    StringProvider getStringProvider();

    @NonNull
    MemoryStorage createCachedPlate(String name, String profileUrl);
}
