/*
 * Hands out keys from a counter starting at zero and keeps each registered value in a map until it
 * is removed. All three methods synchronize on the store, so threads see one consistent map.
 */
package ru.pelraro.util;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.logic.content.Detachable;

/**
 * Keeps Detachables in memory under increasing keys.
 */
public class DetachableStoreImpl implements DetachableStore {

    private final Map<Integer, Detachable<?>> values = new HashMap<>();
    private int nextKey;

    @Override
    public synchronized Integer register(Detachable<?> value) {
        // Keys are never reused, even after remove, and the same value registered twice gets two
        // keys.
        Integer key = nextKey++;
        values.put(key, value);
        return key;
    }

    @Override
    public synchronized Detachable<?> get(Integer key) {
        return values.get(key);
    }

    @Override
    public synchronized Detachable<?> remove(Integer key) {
        return values.remove(key);
    }
}
