/*
 * Provides the DistributorStore service, built directly from the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.DistributorStore;

public class ContentManagerSetUp extends ServiceSetup<DistributorStore> {

    /**
     * Adds nothing to ServiceSetup's behaviour; it only delegates.
     */
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public DistributorStore createService(MailApplication application) {
        return createContentManager(application);
    }

    protected ContentManagerSetUp() {
        super(DistributorStore.class);
    }

    /**
     * Creates a new DistributorStore on each call.
     */
    public DistributorStore createContentManager(MailApplication application) {
        return new DistributorStore(application);
    }
}
