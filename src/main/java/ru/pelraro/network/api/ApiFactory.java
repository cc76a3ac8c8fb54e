package ru.pelraro.network.api;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

/**
 * Makes the parts of one API for a command T: the command that gets the account's token, the
 * handler of error statuses, the delegate that turns answers into statuses, the host and the
 * reader of the answers.
 */
public interface ApiFactory<T> {

    MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName);

    ResponseStatusHandler createStatusHandler(T commandCallDelegate);

    NetworkCommand.Delegate createDelegate(T commandCallDelegate);

    HostProvider createHostProvider(Context context);

    ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate);
}
