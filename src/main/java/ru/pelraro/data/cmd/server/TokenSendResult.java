package ru.pelraro.data.cmd.server;

import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;

/**
 * The server's answer to a request that makes it call the account's phone: the token of the
 * request, how many last digits of the calling number make the code ("phone"), and how many
 * seconds to wait for the call.
 */
public class TokenSendResult {

    private final String token;
    private final int phone;
    private final int timeout;

    public TokenSendResult(String token, int phone, int timeout) {
        this.token = token;
        this.phone = phone;
        this.timeout = timeout;
    }

    static TokenSendResult from(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        JSONObject json = AccountServerCommand.readJson(response);
        String token = json.optString("token", null);
        if (token == null) {
            throw new NetworkCommand.PostExecuteException("No token in the answer");
        }
        return new TokenSendResult(token, json.optInt("phone"), json.optInt("timeout"));
    }

    public String getToken() {
        return token;
    }

    public int getPhone() {
        return phone;
    }

    public int getTimeout() {
        return timeout;
    }
}
