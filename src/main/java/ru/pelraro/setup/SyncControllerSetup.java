/*
 * Eagerly builds a SyncControllerImpl around the application and registers it under the
 * SyncController interface through ServiceSetup.setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.logic.sync.SyncControllerImpl;

class SyncControllerSetup extends ServiceSetup<SyncController> {

    @Override
    public SyncController createService(MailApplication app) {
        return createSyncController(app);
    }

    SyncControllerSetup() {
        super(SyncController.class);
    }

    public SyncController createSyncController(MailApplication app) {
        return new SyncControllerImpl(app);
    }
}
