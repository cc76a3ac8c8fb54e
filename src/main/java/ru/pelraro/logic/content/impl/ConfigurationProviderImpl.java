package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.ConfigurationProvider;

/**
 * The configuration view of one data manager.
 */
class ConfigurationProviderImpl implements ConfigurationProvider {

    private final CommonDataManager dataManager;

    ConfigurationProviderImpl(CommonDataManager dataManager) {
        this.dataManager = dataManager;
    }
}
