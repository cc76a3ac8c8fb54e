/*
 * Eagerly creates an AppShortcutsManager around the application and registers it in the locator
 * under AppShortcutsManager; the setUp override only delegates to ServiceSetup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.AppShortcutsManager;

public class StorageServiceSetup extends ServiceSetup<AppShortcutsManager> {

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public AppShortcutsManager createService(MailApplication app) {
        return createStorageService(app);
    }

    protected StorageServiceSetup() {
        super(AppShortcutsManager.class);
    }

    public AppShortcutsManager createStorageService(MailApplication app) {
        return new AppShortcutsManager(app);
    }
}
