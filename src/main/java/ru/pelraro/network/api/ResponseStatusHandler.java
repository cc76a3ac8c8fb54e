package ru.pelraro.network.api;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;

/**
 * The status a request ends with when the server's answer is an error.
 */
public interface ResponseStatusHandler {

    CommandStatus<?> handleStatus(int status, NetworkCommand.Response response);
}
