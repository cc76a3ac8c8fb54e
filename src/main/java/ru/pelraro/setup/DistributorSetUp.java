/*
 * Resolves the distributor values on a background task.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.Distributors;

class DistributorSetUp extends BackgroundSetUp {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public void setUpInBackground(MailApplication application) {
        setUpDistributors(application);
    }

    /**
     * Both values are read from the application context and stored through the setters. Only then
     * is Distributors.init called with the context.
     */
    private void setUpDistributors(MailApplication application) {
        String distributor = Distributors.getDistributor(application.getApplicationContext());
        String distributorStored = Distributors.getStoredDistributor(application.getApplicationContext());
        Distributors.setDistributor(distributor);
        Distributors.setStoredDistributor(distributorStored);
        Distributors.init(application.getApplicationContext());
    }
}
