/*
 * Provides the EventFactory service as an EventFactoryImpl.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.EventFactoryImpl;

public class EventSetUp extends ServiceSetup<EventFactory> {

    @Override
    public void setUp(MailApplication application) {
        // Delegates to ServiceSetup unchanged.
        super.setUp(application);
    }

    @Override
    public EventFactory createService(MailApplication application) {
        return createEventLogger(application);
    }

    protected EventSetUp() {
        super(EventFactory.class);
    }

    /**
     * Builds a new EventFactoryImpl on each call; the constructor takes nothing from the
     * application.
     */
    public EventFactory createEventLogger(MailApplication application) {
        return new EventFactoryImpl();
    }

}
