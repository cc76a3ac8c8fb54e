package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;

/**
 * Verifies the code from the call to a new phone of the account; answers as
 * {@link DeleteAccountCheckCommand}.
 */
@UrlPath(segments = {"api", "v1", "user", "phone", "verify"})
public class DeleteAccountVerifyCommand extends DeleteAccountCheckCommand {

    public DeleteAccountVerifyCommand(Context context, DeleteAccountConfirmCommand.Params params) {
        super(context, params);
    }
}
