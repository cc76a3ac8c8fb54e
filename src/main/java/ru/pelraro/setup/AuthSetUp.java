/*
 * Initializes authentication at startup by passing AuthInitializer an AuthDependencies built on a
 * new AuthFactory, together with an AccountRepository over the application context.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AuthDependencies;
import ru.pelraro.auth.AuthInitializer;
import ru.pelraro.logic.auth.AuthFactory;
import ru.pelraro.logic.content.AccountRepository;

class AuthSetUp implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        AuthInitializer.init(new AuthDependencies(new AuthFactory()), new AccountRepository(application.getApplicationContext()));
    }
}
