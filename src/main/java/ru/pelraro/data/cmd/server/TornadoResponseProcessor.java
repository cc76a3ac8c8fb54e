package ru.pelraro.data.cmd.server;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

/**
 * The new API answers HTTP 200 with a JSON envelope {"status": code, "body": data}: the status is
 * the envelope's, the data its body. Any other HTTP status is the status itself.
 */
public class TornadoResponseProcessor extends ResponseProcessor {

    public TornadoResponseProcessor(NetworkCommand.Response response, NetworkCommand.Delegate delegate) {
        super(response, delegate);
    }

    @Override
    protected int readStatus() throws NetworkCommand.PostExecuteException {
        int code = getResponse().getStatusCode();
        return code == STATUS_OK ? envelope().optInt("status", code) : code;
    }

    @Override
    protected NetworkCommand.Response readContent() throws NetworkCommand.PostExecuteException {
        if (getResponse().getStatusCode() != STATUS_OK) {
            return getResponse();
        }
        Object body = envelope().opt("body");
        return getResponse().withBody(body == null || body == JSONObject.NULL ? null : body.toString());
    }

    private JSONObject envelope() throws NetworkCommand.PostExecuteException {
        try {
            return new JSONObject(getResponse().getResponseString());
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
