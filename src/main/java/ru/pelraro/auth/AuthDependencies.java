package ru.pelraro.auth;

import ru.pelraro.logic.auth.AuthFactory;

/**
 * What the sign-in screens are given by the app: the factory of the sign-in commands.
 */
public class AuthDependencies {

    private final AuthFactory authFactory;

    public AuthDependencies(AuthFactory authFactory) {
        this.authFactory = authFactory;
    }

    public AuthFactory getAuthFactory() {
        return authFactory;
    }
}
