package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationProvider2;
import ru.pelraro.logic.plates.PlatesConfigImpl;

/**
 * Registered under the ConfigurationProvider2 interface, so consumers must look up that type.
 */
class PlatesSetup extends ServiceSetup<ConfigurationProvider2> {

    @Override
    public ConfigurationProvider2 createService(MailApplication app) {
        return createPlatesConfig(app);
    }

    protected PlatesSetup() {
        super(ConfigurationProvider2.class);
    }

    public ConfigurationProvider2 createPlatesConfig(MailApplication app) {
        return new PlatesConfigImpl(app.getApplicationContext());
    }
}
