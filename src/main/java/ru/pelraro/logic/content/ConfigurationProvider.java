package ru.pelraro.logic.content;

/**
 * The data manager's view of the configuration it works with (DataManager.getConfig); no present
 * code asks it anything yet.
 */
public interface ConfigurationProvider {
}
