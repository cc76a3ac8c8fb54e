/*
 * Eagerly creates a SyncScheduler bound to the application and registers it in the locator under
 * SyncScheduler; the setUp override only delegates to ServiceSetup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncScheduler;

public class SyncManagerSetup extends ServiceSetup<SyncScheduler>{

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public SyncScheduler createService(MailApplication app) {
        return createSyncManager(app);
    }

    SyncManagerSetup() {
        super(SyncScheduler.class);
    }

    public SyncScheduler createSyncManager(MailApplication app) {
        return new SyncScheduler(app);
    }
}
