package ru.pelraro.config;

import android.support.annotation.NonNull;

import ru.pelraro.logic.plates.MemoryStorage;

/**
 * Gives the storages of a plate, by the plate's name and the account's profile url: a plate's
 * storage kept across restarts, and a cached one kept for the life of the process.
 */
public interface PlateStorageProvider {

    @NonNull
    MemoryStorage createPlate(String name, String profileUrl);

    @NonNull
    MemoryStorage createCachedPlate(String name, String profileUrl);
}
