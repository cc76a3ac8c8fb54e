/*
 * An abstract access point, found through Locator from a Context, to the observable that reports
 * configuration loads and to the current Configuration.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

public abstract class ConfigurationLocator {

    public static ConfigurationLocator from(Context context) {
        return Locator.from(context).locate(ConfigurationLocator.class);
    }

    public abstract CommandObservable<CommandStatus<Configuration>> getCommandCallbackFactory();
    public abstract Configuration getConfiguration();
}
