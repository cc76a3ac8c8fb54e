/*
 * Registers two reporters, both built eagerly around the application: ErrorReporter through
 * ServiceSetup.setUp, then ErrorReporter2 directly.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter2;

public class ReporterSetup extends ServiceSetup<ErrorReporter> {

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
        // Runs after super.setUp, so if creating ErrorReporter throws, the exception propagates
        // and ErrorReporter2 is never registered.
        app.getLocator().register(ErrorReporter2.class, new ErrorReporter2(app));
    }

    @Override
    public ErrorReporter createService(MailApplication app) {
        return createReporter(app);
    }

    public ReporterSetup() {
        super(ErrorReporter.class);
    }

    public ErrorReporter createReporter(MailApplication app) {
        return new ErrorReporter(app);
    }
}
