/*
 * Eagerly constructs a PlatesConfigImpl from the application context during setUp and registers it
 * through ServiceSetup.setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationServices;
import ru.pelraro.logic.plates.PlatesConfigImpl;

/**
 * Registered under the ConfigurationServices interface, so consumers must look up that type.
 */
class PlatesSetup extends ServiceSetup<ConfigurationServices> {

    @Override
    public ConfigurationServices createService(MailApplication app) {
        return createPlatesConfig(app);
    }

    protected PlatesSetup() {
        super(ConfigurationServices.class);
    }

    /**
     * Returned as the interface type, so methods specific to PlatesConfigImpl are not reachable
     * through the locator without a cast.
     */
    public ConfigurationServices createPlatesConfig(MailApplication app) {
        return new PlatesConfigImpl(app.getApplicationContext());
    }
}
