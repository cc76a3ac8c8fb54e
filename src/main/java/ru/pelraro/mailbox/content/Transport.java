/*
 * Declares what a mail backend supplies to the rest of the app. Most methods are factories that
 * build a command for one server action: loading message lists, message content, attachments,
 * previews and folders, syncing changes, sending, moving, marking spam, unsubscribing, clearing a
 * folder and searching. Apart from logout and isValidMessageId, which return a boolean, every
 * method returns a command or a list of commands.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.Context;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SendCommand;
import ru.pelraro.mailbox.cmd.ProgressCallback;
import ru.pelraro.mailbox.cmd.AttachLoadResult;
import ru.pelraro.mailbox.cmd.attachments.AttachmentsProgress;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadPreviewCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.util.bitmapfun.upgrade.ImageRequest;

public interface Transport {

    MailCommand<?,?> createLoadMessagesRequestCommand(Context context, LoadMailsParams<Long> params,
                                                      RequestInitiator requestInitiator);

    MailCommand<?,?> createLoadMessageContentCommand(Context context, MailboxContext profile,
                                                     String mailId, RequestInitiator requestInitiator);

    /**
     * Load progress is reported through a callback typed on AttachLoadResult.Info.
     */
    MailCommand<?,?> createLoadAttachCmd(Context context, MailboxContext info, String mailId, String attachPart,
                                         AttachInformation attachInformation, ProgressCallback<AttachLoadResult.Info> progressCallback);

    boolean logout(Context context, Account account);

    /**
     * Returns a list, so one sync can be made of several commands; what syncFlags changes is left
     * to each implementation.
     */
    List<MailCommand<?, ?>> createSyncChangesCommands(Context context, MailboxContext profile, boolean syncFlags);

    /**
     * Results of the unsubscribe, move and spam commands are typed as CommandStatus, so success
     * can be told from failure; UndoCompleteListener, for instance, checks for CommandStatus.OK.
     */
    MailCommand<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext profile, String[] uids);

    MailCommand<?, ? extends CommandStatus<?>> createMoveCommand(Context context, MailboxContext profile, MailBoxFolder destinationFolder, String[] uids    );

    /**
     * Returns the concrete LoadPreviewCommand type and takes an OutputStream along with the image
     * request.
     */
    LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailboxContext, ImageRequest imageRequest, OutputStream os);

    SendCommand createSendCommand(Context context, MailboxContext mailboxContext,
                                  SendMessageParams params, ProgressCallback<AttachmentsProgress.AttachmentProgressListener> callback);

    MailCommand<?, ? extends CommandStatus<?>> createMarkSpamCommand(Context context, MailboxContext profile, String[] ids);

    MailCommand<?, ? extends CommandStatus<?>> createMarkNoSpamCommand(Context context, MailboxContext profile, String[] ids);

    MailCommand<?, ?> createClearFolderCommand(Context context, MailboxContext profile, long folderId);

    MailCommand<?, ?> createSearchCommand(Context applicationContext, MailboxContext mailbox, int localFolderId, int serverFolderId, int limit, MailboxSearch query);

    MailCommand<?, ?> createLoadFoldersCommand(Context applicationContext, MailboxContext mailbox);

    /**
     * Checks mailId against this backend's id rules without building any command.
     */
    boolean isValidMessageId(String mailId);

}
