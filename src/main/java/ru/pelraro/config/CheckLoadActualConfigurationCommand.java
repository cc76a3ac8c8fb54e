/*
 * Waits up to a timeout given at construction for the configuration load that
 * ConfigurationLocator's observable reports, and reduces the outcome to a plain OK or ERROR
 * status. The timeout travels in a TimeoutParams object handed to the MailCommand superclass, and
 * is read back through getParams when the command executes. onExecute delegates to
 * loadActualConfiguration, which runs on the executor the CommandContext supplies. The loaded
 * Configuration is not passed on, so callers learn only whether loading succeeded in time.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckLoadActualConfigurationCommand")
public class CheckLoadActualConfigurationCommand extends MailCommand {

    private static final Log LOG = Log.getLog(CheckLoadActualConfigurationCommand.class);
    private final Context context;

    public CheckLoadActualConfigurationCommand(Context context, long timeout, TimeUnit timeUnit) {
        // The long timeout is boxed to fit TimeoutParams' Long parameter; two commands built with
        // the same timeout and unit get equal params.
        super(new TimeoutParams(timeout, timeUnit));
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor();
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadActualConfiguration(commandContext);
    }

    @Nullable
    protected CommandStatus loadActualConfiguration(CommandContext commandContext) {
        // getParams returns the TimeoutParams given to the superclass in the constructor, so these
        // casts hold for commands built through that constructor.
        long timeout = ((TimeoutParams) getParams()).getTimeout();
        TimeUnit timeUnit = ((TimeoutParams) getParams()).getTimeUnit();
        CommandStatus status;
        try {
            // Waits at most timeout in timeUnit for the status of the configuration load; 30
            // SECONDS, for example, allows up to half a minute before the TimeoutException branch.
            status = ConfigurationLocator.from(context)
                    .getCommandCallbackFactory().get(timeout, timeUnit);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            // Interruption, timeout and a failed load all map to ERROR; an interrupt is kept on the thread.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.e("Unable to load actual configuration in : " + timeout + " " + timeUnit.toString());
            return new CommandStatus.ERROR<>();
        }
        // A status that arrives in time but fails NetworkCommand.statusOK also yields ERROR, the
        // same result as a timeout.
        if (NetworkCommand.statusOK(status)) {
            LOG.d("Actual configuration is " + status);
            return new CommandStatus.OK<>();
        }
        LOG.d("Failed to load configuration");
        return new CommandStatus.ERROR<>();
    }

    public static class TimeoutParams {

        private final long timeout;
        private final TimeUnit timeUnit;

        /**
         * The boxed Long is unboxed into the long field, so a null timeout throws
         * NullPointerException here.
         */
        public TimeoutParams(Long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeoutParams that = (TimeoutParams) o;

            if (timeout != that.timeout) return false;
            return timeUnit == that.timeUnit;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit timeout into an int the way Long.hashCode does: 5 gives 5, while
            // 2^32 gives 1, because the high half is XORed into the low half.
            int result = (int) (timeout ^ (timeout >>> 32));
            // Mixes in the unit with the usual 31 multiplier; a null unit counts as 0, which
            // matches equals treating two null units as equal.
            result = 31 * result + (timeUnit != null ? timeUnit.hashCode() : 0);
            return result;
        }
    }
}
