package ru.pelraro.mailbox.cmd;

/**
 * Runs a command's code at once on the thread that executes the command.
 */
public class SimpleCommandExecutor implements CommandExecutor {

    @Override
    public void execute(Runnable task) {
        new CommandTask(Priority.NORMAL, this, task).run();
    }
}
