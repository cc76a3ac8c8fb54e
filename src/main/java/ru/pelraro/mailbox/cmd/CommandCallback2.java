package ru.pelraro.mailbox.cmd;

/**
 * Gets values from a command while it runs: progress of an upload, or an answer the command asks
 * for.
 */
public interface CommandCallback2<T> {
    void onCallback(T value);
}
