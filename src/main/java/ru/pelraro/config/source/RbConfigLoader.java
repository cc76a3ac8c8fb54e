/*
 * Builds a command that fetches the base configuration from the server and turns a successful
 * answer into a settings list. The RB command runs as a child of an anonymous command base. That
 * base watches each child's result, and only when the status is OK does it replace its own result
 * with a list holding the data under the RB type.
 */
package ru.pelraro.config.source;

import android.content.Context;

import ru.pelraro.config.ConfigurationSettingsList;
import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.data.cmd.server.RbCommand;
import ru.pelraro.data.cmd.server.RbParams;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * The base (RB) configuration from the server alone; the result is a list holding it, or none when
 * the server gave none.
 */
public class RbConfigLoader implements RbConfigSource {

    /**
     * The slot handed to the default RB parameters.
     */
    private static final String SLOT = "46603";

    private final Context context;

    public RbConfigLoader(Context context) {
        this.context = context;
    }

    @Override
    public MailCommandBase createLoadCommand() {
        MailCommandBase command = new MailCommandBase() {
            @Override
            protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext commandContext) {
                // Runs the child as usual; its result is passed back unchanged, so the base's own
                // handling of children goes on.
                T result = super.onExecuteCommand(command, commandContext);
                if (ServerStatusChecker.statusOK(result)) {
                    ConfigurationSettingsList settings = new ConfigurationSettingsList();
                    // The data of an OK status is taken to be a configuration content; any other
                    // data type fails this cast.
                    settings.addSetting(ConfigurationType.RB, (ConfigurationContent) ((CommandStatus.OK<?>) result).getData());
                    // On any status that is not OK no result is set here, which is what gives the
                    // empty outcome when the server sends nothing.
                    setResult(settings);
                }
                return result;
            }
        };
        // The single child whose result the override above inspects.
        command.addCommand(new RbCommand(context, RbParams.Default.fromSlot(context, SLOT)));
        return command;
    }
}
