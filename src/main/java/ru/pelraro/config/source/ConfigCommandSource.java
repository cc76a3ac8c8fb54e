package ru.pelraro.config.source;

import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Where a configuration comes from: each call gives a new command whose result is a
 * {@link ru.pelraro.config.ConfigurationSettingsList} of the types it loaded.
 */
public interface ConfigCommandSource {

    MailCommandBase createLoadCommand();
}
