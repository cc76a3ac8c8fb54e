package ru.pelraro.auth.request;

/**
 * The mail server an account of another domain signs in on: its host and port.
 */
public class MailServerParameters {

    private final String host;
    private final int port;

    public MailServerParameters(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
