package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ReportExtras;

/**
 * Reports an error the user is not told of, with its name, message and what is known about it,
 * through the app's error reporter. The result is OK.
 */
public class ErrorReportCommand extends MailCommand<ErrorReportCommand.Params, CommandStatus<?>> {

    private final Context context;

    public ErrorReportCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        ErrorReporter.from(context).report(getParams().name + ": " + getParams().message, null, getParams().extras);
        return new CommandStatus.OK<>();
    }

    public static class Params {

        private final String name;
        private final String message;
        private final ReportExtras extras;

        public Params(String name, String message, ReportExtras extras) {
            this.name = name;
            this.message = message;
            this.extras = extras;
        }
    }
}
