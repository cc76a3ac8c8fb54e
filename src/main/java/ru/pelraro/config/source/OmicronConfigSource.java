/*
 * Produces, on each call, a new server load command that passes an empty segment list and an empty
 * behaviour name.
 */
package ru.pelraro.config.source;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.config.ConfigLoadCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * The server configuration asked for without segments or a behaviour name.
 */
public class OmicronConfigSource implements ConfigCommandSource {

    private final Context context;

    public OmicronConfigSource(Context context) {
        this.context = context;
    }

    @Override
    public MailCommandBase createLoadCommand() {
        // The typed empty list keeps the segment argument a list of strings.
        return new ConfigLoadCommand(context, Collections.<String>emptyList(), "");
    }
}
