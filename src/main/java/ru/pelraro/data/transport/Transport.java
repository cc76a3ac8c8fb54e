package ru.pelraro.data.transport;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The way a mailbox talks to its server (HTTP API or IMAP), chosen by the profile's transport
 * type. Its command factories join here with the server commands that use them.
 */
public interface Transport {

    /**
     * The request of the mailbox's folders; OK carries the list.
     */
    MailCommand<?, ?> createGetFoldersCommand(Context context, MailboxContext mailboxContext);

    /**
     * The request of a message's content; OK carries it.
     */
    MailCommand<?, ?> createGetMessageCommand(Context context, MailboxContext mailboxContext, String messageId,
                                             RequestInitiator initiator);

    /**
     * The login to a restricted folder.
     */
    MailCommand<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderInfo folder);

    /**
     * The move of messages to a folder on the server.
     */
    MailCommand<?, ?> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] ids);
}
