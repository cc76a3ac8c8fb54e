package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The error statuses of the new API: as the legacy ones, but a bad session means the access token
 * has expired, so it is dropped and the next request gets a new one.
 */
public class TornadoStatusHandler extends LegacyStatusHandler {

    public TornadoStatusHandler(ServerStatusChecker<?, ?> checker) {
        super(checker);
    }

    @Override
    protected CommandStatus<?> onBadSession() {
        getChecker().invalidateToken();
        return super.onBadSession();
    }
}
