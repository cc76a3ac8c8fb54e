package ru.pelraro.logic.auth;

import android.content.Context;

import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.MailServerParameters;

/**
 * Makes the sign-in command of a login and password; the token it asks for is the mail API's
 * (the type MailAuthorization's TORNADO API requests).
 */
public class AuthFactory {

    public String getTokenType() {
        return TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access");
    }

    public AuthorizeRequestCommand createAuthorizeCommand(Context context, String login, String password,
            MailServerParameters serverParameters) {
        return new AuthorizeRequestCommand(context,
                new AuthorizeRequestCommand.Params(login, password, getTokenType(), serverParameters));
    }
}
