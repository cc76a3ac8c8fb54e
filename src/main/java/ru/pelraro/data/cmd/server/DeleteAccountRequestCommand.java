package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;

/**
 * Starts the deletion of the account by checking its phone first: the server answers with a token
 * and calls the phone, as for {@link DeleteAccountCommand}.
 */
@UrlPath(segments = {"api", "v1", "user", "delete", "request"})
public class DeleteAccountRequestCommand extends DeleteAccountCommand {

    public DeleteAccountRequestCommand(Context context, Params params) {
        super(context, params);
    }
}
