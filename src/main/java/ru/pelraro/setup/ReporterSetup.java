package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * Eager setup, so the reporter is registered as soon as this step runs.
 */
public class ReporterSetup extends ServiceSetup<ErrorReporter> {

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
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
