package ru.pelraro.logic.content;

/**
 * The stored settings the data layer reads.
 */
public interface SettingsStorage {
}
