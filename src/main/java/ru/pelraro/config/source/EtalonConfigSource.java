/*
 * Produces the load command for the app's bundled configuration, building each command over the
 * context given at construction.
 */
package ru.pelraro.config.source;

import android.content.Context;

import ru.pelraro.config.EtalonConfigurationLoader;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * The configuration bundled with the app.
 */
public class EtalonConfigSource implements ConfigCommandSource {

    private final Context context;

    public EtalonConfigSource(Context context) {
        this.context = context;
    }

    @Override
    public MailCommandBase createLoadCommand() {
        // A fresh loader on every call, so each load runs as its own command.
        return new EtalonConfigurationLoader(context);
    }
}
