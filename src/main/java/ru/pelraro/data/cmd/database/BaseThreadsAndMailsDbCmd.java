package ru.pelraro.data.cmd.database;

import android.content.Context;

/**
 * Base of the database commands on the messages and threads of an account.
 */
public abstract class BaseThreadsAndMailsDbCmd<P, T, ID> extends DatabaseCommand<P, T, ID> {

    protected BaseThreadsAndMailsDbCmd(Context context, Class<T> dataClass, P params) {
        super(context, dataClass, params);
    }
}
