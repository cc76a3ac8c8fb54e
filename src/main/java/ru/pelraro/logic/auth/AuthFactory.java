/*
 * Wraps a login, a password and server parameters into the parameters of a new sign-in command.
 */
package ru.pelraro.logic.auth;

import android.content.Context;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.MailServerParameters;

/**
 * Makes the sign-in command of a login and password.
 */
public class AuthFactory {

    /**
     * Each call builds a new command, and the caller runs it.
     */
    public AuthorizeRequestCommand createAuthorizeCommand(Context context, String login, String password,
            MailServerParameters serverParameters) {
        return new AuthorizeRequestCommand(context,
                new AuthorizeRequestCommand.Params(login, password, serverParameters));
    }
}
