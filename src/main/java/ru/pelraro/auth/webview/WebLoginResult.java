package ru.pelraro.auth.webview;

/**
 * What a web login page hands back to the login screen: the login signed in with.
 */
public class WebLoginResult {

    private final String login;

    public WebLoginResult(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
