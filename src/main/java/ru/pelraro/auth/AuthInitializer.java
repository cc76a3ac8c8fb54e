/*
 * Keeps the sign-in dependencies and the account store in static fields that init sets together;
 * the getters return them as last set, and null before init runs. All three methods lock the
 * class, so values set on one thread are seen by readers on others.
 */
package ru.pelraro.auth;

import ru.pelraro.logic.content.AccountRepository;

/**
 * Hands the sign-in its dependencies and the account store at the app's start (AuthSetUp).
 */
public final class AuthInitializer {

    private static AuthDependencies dependencies;
    private static AccountRepository accountRepository;

    private AuthInitializer() {
    }

    public static synchronized void init(AuthDependencies authDependencies, AccountRepository repository) {
        dependencies = authDependencies;
        accountRepository = repository;
    }

    public static synchronized AuthDependencies getDependencies() {
        return dependencies;
    }

    public static synchronized AccountRepository getAccountRepository() {
        return accountRepository;
    }
}
