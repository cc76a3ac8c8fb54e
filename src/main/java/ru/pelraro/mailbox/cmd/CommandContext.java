package ru.pelraro.mailbox.cmd;

/**
 * What a command is executed with: gives the executors a command picks from in
 * {@link MailCommand#selectCodeExecutor(CommandContext)}, by name ("DATABASE", "NETWORK", "FILE_IO", ...)
 * or the default one.
 */
public interface CommandContext {

    CommandExecutor getExecutor();

    CommandExecutor getExecutor(String name);
}
