package ru.pelraro.util;

/**
 * Keeps values under keys it hands out, so a value can be found again by its key alone.
 */
public interface KeyedRegistry<K, V> {

    /**
     * @return the new key of {@code value}
     */
    K register(V value);

    /**
     * @return the value under {@code key}, or null
     */
    V get(K key);

    /**
     * @return the value that was under {@code key}, or null
     */
    V remove(K key);
}
