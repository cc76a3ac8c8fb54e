package ru.pelraro.arbiter;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * The context requests are executed with: the application's {@link Arbiter}.
 */
public interface RequestArbiter extends CommandContext {

    static RequestArbiter from(Context context) {
        return Arbiter.from(context);
    }
}
