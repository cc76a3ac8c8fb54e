package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * Runs the code of commands (and the delivery to observers) on its threads: a pool of the arbiter,
 * the main looper, or the calling thread.
 */
public interface CommandExecutor extends Executor {
}
