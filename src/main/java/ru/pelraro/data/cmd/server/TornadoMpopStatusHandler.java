package ru.pelraro.data.cmd.server;

/**
 * The new API's statuses for a request carrying the mpop token.
 */
public class TornadoMpopStatusHandler extends TornadoStatusHandler {

    public TornadoMpopStatusHandler(ServerStatusChecker<?, ?> checker) {
        super(checker);
    }
}
