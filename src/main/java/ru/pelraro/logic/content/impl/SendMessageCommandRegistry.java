/*
 * Maps each pair of send type and reason to a factory that builds the send command; register fills
 * the map and resolve looks a factory up.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.logic.cmd.attachments.CheckAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.LinkedMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class SendMessageCommandRegistry {
    public interface SendMessageCommandFactory {
        MailCommandBase create(Context context, MailboxContext mailboxContext, LinkedMessage linkedMessage, CommandCallback2<CheckAttachmentsCommand.Result> dialogCallback);
    }

    /**
     * Pair equality compares both elements, so a lookup needs the same type and reason that were
     * registered.
     */
    private final Map<Pair<SendMessageType, SendMessageReason>, SendMessageCommandFactory> factories = new HashMap<>();

    public void register(SendMessageType type, SendMessageReason reason, SendMessageCommandFactory factory) {
        // Registering an existing pair replaces its factory.
        factories.put(new Pair<SendMessageType, SendMessageReason>(type, reason), factory);
    }

    public SendMessageCommandFactory resolve(SendMessageType type, SendMessageReason reason) {
        SendMessageCommandFactory factory = factories.get(new Pair<>(type, reason));
        // Unregistered pairs fail here instead of returning null.
        if (factory == null) {
            throw new UnsupportedOperationException("Operation is not supported");
        }
        return factory;
    }
}
