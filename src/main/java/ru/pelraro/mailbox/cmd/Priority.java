package ru.pelraro.mailbox.cmd;

/**
 * Order of commands waiting for the same executor: HIGH ones run before NORMAL ones.
 */
public enum Priority {
    NORMAL,
    HIGH
}
