package ru.pelraro.logic.cmd;

import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * A command that loads items of type T with params P and gives a result R.
 */
public abstract class ResultCommand<P, T, R> extends MailCommand<P, R> {

    protected ResultCommand(P params) {
        super(params);
    }
}
