package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * One step of the application's start, run by {@link SetUpRunner}.
 */
public interface SetUpStep {
    void setUp(MailApplication app);
}
