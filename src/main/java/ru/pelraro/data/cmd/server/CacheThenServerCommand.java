package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Reads the stored items first and then asks the server, one after the other, keeping both
 * results.
 */
public class CacheThenServerCommand extends CommandGroup {

    public CacheThenServerCommand(MailCommand<?, ?> cacheCommand, MailCommand<?, ?> serverCommand) {
        addCommand(cacheCommand);
        addCommand(serverCommand);
    }
}
