package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Ends the account's session on the server (a POST), then drops the token it was made with, so
 * it is not used again.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "user", "logout"})
public class LogoutCommand extends BaseServerCommand<MailboxProfile, Void> {

    public LogoutCommand(Context context, MailboxProfile profile) {
        super(context, profile);
    }

    @Override
    public String getLogin() {
        return getParams().getLogin();
    }

    @Override
    protected String getPostBody() {
        return "";
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        invalidateToken();
        return null;
    }
}
