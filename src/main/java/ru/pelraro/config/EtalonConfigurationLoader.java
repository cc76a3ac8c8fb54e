/*
 * Composite command that loads the bundled configuration.json asset and, when it parses, exposes
 * it as a one-entry settings list under type RB.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class EtalonConfigurationLoader extends MailCommandBase {

    /**
     * Holds at most one entry, because only one load command is queued.
     */
    private ConfigurationSettingsList result = new ConfigurationSettingsList();

    public EtalonConfigurationLoader(Context context) {
        addCommand(new LoadEtalonConfigurationCommand(context, "configuration.json"));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        R commandResult = super.onExecuteCommand(command, context);
        if (command instanceof LoadEtalonConfigurationCommand) {
            // A null result from a missing, empty or unparseable asset leaves this command's
            // result unset.
            if (commandResult != null) {
                LoadEtalonConfigurationCommand typeCommand = (LoadEtalonConfigurationCommand) command;
                // Matches the asset name passed in the constructor, so it holds for the single
                // queued command.
                if (typeCommand.getParams().equals("configuration.json")) {
                    result.addSetting(ConfigurationType.RB, (ConfigurationContent) typeCommand.getResult());
                    setResult(result);
                }
            }
        }
        return commandResult;
    }
}
