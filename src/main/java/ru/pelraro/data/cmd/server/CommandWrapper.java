package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Runs another command as its own part; the result is that command's result. Cancelling the
 * wrapper cancels the command.
 */
public class CommandWrapper<R> extends MailCommand<Object, R> {

    private final MailCommand<?, R> command;

    public CommandWrapper(MailCommand<?, R> command) {
        super(null);
        this.command = command;
    }

    public MailCommand<?, R> getCommand() {
        return command;
    }

    @Override
    protected R onExecute(CommandContext context) {
        try {
            return command.execute(context).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            command.cancel();
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCancelled() {
        command.cancel();
    }
}
