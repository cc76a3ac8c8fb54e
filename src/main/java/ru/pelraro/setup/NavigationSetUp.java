/*
 * Provides the AppFragment service as a DefaultAppFragment.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.navigation.AppFragment;
import ru.pelraro.logic.navigation.DefaultAppFragment;

class NavigationSetUp extends ServiceSetup<AppFragment> {
    @Override
    public AppFragment createService(MailApplication application) {
        return createNavigator(application);
    }

    protected NavigationSetUp() {
        super(AppFragment.class);
    }

    /**
     * Creates a new DefaultAppFragment bound to the application on each call.
     */
    public AppFragment createNavigator(MailApplication application) {
        return new DefaultAppFragment(application);
    }
}
