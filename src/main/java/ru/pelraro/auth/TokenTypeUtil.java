package ru.pelraro.auth;

/**
 * Token types of the AccountManager.
 */
public final class TokenTypeUtil {

    private TokenTypeUtil() {
    }

    /**
     * The type of an OAuth token: the client it is issued to and its scope, e.g.
     * "ru.pelraro.mailapp|ru.pelraro.oauth2.access".
     */
    public static String buildTokenType(String clientId, String scope) {
        return clientId + "|" + scope;
    }
}
