/*
 * Picks the server commands for a mailbox by its profile's transport type. Each factory wraps the
 * mailbox context, with any message id, folder or ids, in its command's params, and only the
 * folder login depends on the type; the folder list, message fetch and move are built the same way
 * for every type. Equality and hash use only the type, so instances work as map keys and two of
 * the same type are interchangeable.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.data.cmd.server.GetFoldersRequest;
import ru.pelraro.data.cmd.server.GetMessageRequest;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The transport of a mailbox context, made from its profile's transport type. Two transports of
 * the same type are equal.
 */
public class MailTransport implements Transport {

    private final MailboxProfile.TransportType type;

    public MailTransport(MailboxProfile.TransportType type) {
        this.type = type;
    }

    public MailboxProfile.TransportType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MailTransport && ((MailTransport) o).type == type;
    }

    @Override
    public int hashCode() {
        // Matches equals, so transports of one type share a hash; the type must not be null here.
        return type.hashCode();
    }

    @Override
    public MailCommand<?, ?> createGetFoldersCommand(Context context, MailboxContext mailboxContext) {
        return new GetFoldersRequest(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    public MailCommand<?, ?> createGetMessageCommand(Context context, MailboxContext mailboxContext, String messageId,
                                                    RequestInitiator initiator) {
        return new GetMessageRequest(context, new GetMessageRequest.Params(mailboxContext, messageId, initiator));
    }

    /**
     * The HTTP transport logs in through the current API, the IMAP one through the older API.
     */
    @Override
    public MailCommand<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderInfo folder) {
        FolderLoginCommandImpl.Params params = new FolderLoginCommandImpl.Params(mailboxContext, folder);
        // HTTP gets FolderLoginCommandImpl; any other type, IMAP included, gets
        // FolderLoginCommandLegacyImpl, both with the same params.
        return type == MailboxProfile.TransportType.HTTP ? new FolderLoginCommandImpl(context, params)
                : new FolderLoginCommandLegacyImpl(context, params);
    }

    @Override
    public MailCommand<?, ?> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] ids) {
        // All ids move in one command, and the folder's numeric id is sent as a string.
        return new MoveMessage(context, new MoveMessage.Params(mailboxContext, String.valueOf(folder.getId()), ids));
    }
}
