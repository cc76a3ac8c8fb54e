package ru.pelraro.logic.navigation.restoreauth;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;

/**
 * What the login screen had when the user left it: the login, the service, the sign-in type, and
 * whether it was this app's login screen.
 */
public class LoginParams {

    private final String login;
    private final EmailServiceResources.MailServiceResources service;
    private final Authenticator.Type type;
    private final boolean currentApp;

    public LoginParams(String login, EmailServiceResources.MailServiceResources service, Authenticator.Type type,
            boolean currentApp) {
        this.login = login;
        this.service = service;
        this.type = type;
        this.currentApp = currentApp;
    }

    public String getLogin() {
        return login;
    }

    public EmailServiceResources.MailServiceResources getService() {
        return service;
    }

    public Authenticator.Type getType() {
        return type;
    }

    public boolean isCurrentApp() {
        return currentApp;
    }
}
