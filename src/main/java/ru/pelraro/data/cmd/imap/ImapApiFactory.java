/*
 * Supplies the pieces used for IMAP accounts' requests to the mail API. These are a token command,
 * a status handler and a response delegate built on the given ServerStatusChecker, a host provider
 * and a response processor. The status handler, delegate and processor are all the legacy
 * variants.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import aol.mail.login.app.R;
import ru.pelraro.data.cmd.server.AuthTokenCommand;
import ru.pelraro.data.cmd.server.LegacyResponseProcessor;
import ru.pelraro.data.cmd.server.LegacyStatusHandler;
import ru.pelraro.data.cmd.server.ResourceHostProvider;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.api.ApiFactory;
import ru.pelraro.network.api.ResponseStatusHandler;

/**
 * The parts of the API for an IMAP account's requests to the mail API: no token, the legacy
 * answers and statuses, the mail API's host.
 */
public class ImapApiFactory implements ApiFactory<ServerStatusChecker> {

    @Override
    public MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName) {
        // The token command is an AuthTokenCommand for the account name, with null as its second
        // parameter.
        return new AuthTokenCommand(context, new AuthTokenCommand.Params(accountName, null));
    }

    @Override
    public ResponseStatusHandler createStatusHandler(ServerStatusChecker commandCallDelegate) {
        return new LegacyStatusHandler(commandCallDelegate);
    }

    @Override
    public NetworkCommand.Delegate createDelegate(ServerStatusChecker commandCallDelegate) {
        // The delegate is an inner-class instance bound to the given checker, so each checker gets
        // its own delegate.
        return commandCallDelegate.new LegacyResponseDelegate();
    }

    @Override
    public HostProvider createHostProvider(Context context) {
        // Passes the key mail_api together with string resources for the default scheme and host.
        return new ResourceHostProvider(context, "mail_api", R.string.mail_api_defualt_scheme, R.string.mail_api_default_host);
    }

    @Override
    public ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate) {
        // The legacy processor is given both the response and the delegate it reports through.
        return new LegacyResponseProcessor(params, delegate);
    }
}
