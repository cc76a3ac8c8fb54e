package ru.pelraro.network;

/**
 * Which account an authorization failure was about.
 */
public class AuthInfo {

    private final String login;

    public AuthInfo(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
