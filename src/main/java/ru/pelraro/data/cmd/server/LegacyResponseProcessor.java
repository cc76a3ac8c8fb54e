package ru.pelraro.data.cmd.server;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

/**
 * The legacy API answers with its status as the HTTP status and its data as the whole text.
 */
public class LegacyResponseProcessor extends ResponseProcessor {

    public LegacyResponseProcessor(NetworkCommand.Response response, NetworkCommand.Delegate delegate) {
        super(response, delegate);
    }

    @Override
    protected int readStatus() {
        return getResponse().getStatusCode();
    }

    @Override
    protected NetworkCommand.Response readContent() {
        return getResponse();
    }
}
