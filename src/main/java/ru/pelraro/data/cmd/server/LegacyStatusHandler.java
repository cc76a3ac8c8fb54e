package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.api.ResponseStatusHandler;

/**
 * The error statuses of the legacy API: a redirect gives REDIRECT to its location, 400
 * BAD_REQUEST, 401 NO_AUTH, 403 BAD_SESSION, 429 ERROR_RETRY_LIMIT_EXCEEDED; any other an ERROR
 * carrying the status code.
 */
public class LegacyStatusHandler implements ResponseStatusHandler {

    private final ServerStatusChecker<?, ?> checker;

    public LegacyStatusHandler(ServerStatusChecker<?, ?> checker) {
        this.checker = checker;
    }

    protected ServerStatusChecker<?, ?> getChecker() {
        return checker;
    }

    @Override
    public CommandStatus<?> handleStatus(int status, NetworkCommand.Response response) {
        switch (status) {
            case 301:
            case 302:
            case 303:
            case 307:
                return new NetworkCommandStatus.REDIRECT(response.getLocation());
            case 400:
                return new NetworkCommandStatus.BAD_REQUEST();
            case 401:
                return new NetworkCommandStatus.NO_AUTH(checker.getAuthInfo());
            case 403:
                return onBadSession();
            case 429:
                return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED();
            default:
                return new CommandStatus.ERROR<>(status);
        }
    }

    /**
     * The legacy session is the server's, so the token stays.
     */
    protected CommandStatus<?> onBadSession() {
        return new NetworkCommandStatus.BAD_SESSION(checker.getAuthInfo());
    }
}
