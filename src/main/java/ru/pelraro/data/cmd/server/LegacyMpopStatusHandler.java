package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * As the legacy API, but the session is the mpop token: a bad session drops it.
 */
public class LegacyMpopStatusHandler extends LegacyStatusHandler {

    public LegacyMpopStatusHandler(ServerStatusChecker<?, ?> checker) {
        super(checker);
    }

    @Override
    protected CommandStatus<?> onBadSession() {
        getChecker().invalidateToken();
        return super.onBadSession();
    }
}
