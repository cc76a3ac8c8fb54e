package ru.pelraro.mailbox.cmd;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The command contexts of the process (the arbiter registers itself when it is created).
 */
public final class CommandRegistry {

    private static final CopyOnWriteArrayList<CommandContext> CONTEXTS = new CopyOnWriteArrayList<>();

    private CommandRegistry() {
    }

    public static void register(CommandContext context) {
        CONTEXTS.addIfAbsent(context);
    }
}
