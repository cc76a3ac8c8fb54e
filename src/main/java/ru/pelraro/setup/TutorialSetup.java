/*
 * Registers a lazy factory for TutorialManager, which is built from the application context only
 * when the locator's factory runs createService rather than during setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;

public class TutorialSetup extends LazyServiceSetup<TutorialManager> {

    @Override
    public TutorialManager createService(MailApplication app) {
        return createTutorialManager(app);
    }

    protected TutorialSetup() {
        super(TutorialManager.class);
    }

    public TutorialManager createTutorialManager(MailApplication app) {
        return new TutorialManager(app.getApplicationContext());
    }
}
