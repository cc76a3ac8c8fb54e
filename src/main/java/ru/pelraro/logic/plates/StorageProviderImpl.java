/*
 * Keeps one memory storage per plate id and account, created on the first request and reused after
 * that; the provider itself is obtained through the context's locator.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.utils.Locator;

/**
 * Hands out the plates' storages; one memory storage per plate id and account.
 */
public class StorageProviderImpl {

    private final Map<String, MemoryStorage> memoryStorages = new HashMap<>();

    public static StorageProviderImpl from(Context context) {
        return Locator.from(context).locate(StorageProviderImpl.class);
    }

    /**
     * Synchronized, so two threads asking for the same key at once get the same storage, not two.
     */
    public synchronized MemoryStorage getMemoryStorage(String plateId, String account) {
        // Example: plate "fines" and account "a@b" share the key "fines|a@b"; a null account
        // becomes "null" in the key.
        String key = plateId + "|" + account;
        MemoryStorage storage = memoryStorages.get(key);
        if (storage == null) {
            storage = new MemoryStorage();
            memoryStorages.put(key, storage);
        }
        return storage;
    }
}
