package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The account server refused a request and said why: its description and error code.
 */
public class AccountServerError extends CommandStatus.ERROR<AccountServerError.Details> {

    public AccountServerError(String description, int code) {
        super(new Details(description, code));
    }

    public static class Details {

        public final String description;
        public final int code;

        public Details(String description, int code) {
            this.description = description;
            this.code = code;
        }
    }
}
