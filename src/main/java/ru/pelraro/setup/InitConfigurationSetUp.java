package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.logic.content.impl.ContentListeners;

/**
 * Registers the listeners of the data managers' changes and the manager that tells of the
 * configuration's init and load, which ConfigSetUp and the analytics steps look up.
 */
class InitConfigurationSetUp implements SetUpStep {

    @Override
    public void setUp(MailApplication app) {
        app.getLocator().register(ContentListeners.class, new ContentListeners());
        app.getLocator().register(InitConfigurationRepoManager.class, new InitConfigurationRepoManager(app));
    }
}
