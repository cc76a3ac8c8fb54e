/*
 * Creates one AppStartStatisticSender, subscribes it to the application's lifecycle handler and
 * registers it in the locator under its own class via ServiceSetup.setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AppStartStatisticSender;

public class AppStartStatisticsSetup extends ServiceSetup<AppStartStatisticSender> {
    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public AppStartStatisticSender createService(MailApplication app) {
        return createStatisticSender(app);
    }

    protected AppStartStatisticsSetup() {
        super(AppStartStatisticSender.class);
    }

    public AppStartStatisticSender createStatisticSender(MailApplication app) {
        AppStartStatisticSender statisticSender = new AppStartStatisticSender();
        // Subscribed before being returned, so the instance that gets registered is also the one
        // receiving lifecycle events.
        app.getLifecycleHandler().addListener(statisticSender);
        return statisticSender;
    }
}
