/*
 * Loads an avatar through the current mailbox's transport straight into an in-memory readable
 * stream, with no cache file and no cache details. The command is wrapped by
 * ServerCommandBase.create, run through the Arbiter, and awaited with no timeout. Success follows
 * ServerStatusChecker.statusOK, and the metadata getters always return fixed empty values.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.imageloader.AvatarParams;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.stream.ReadableOutputStream;

public class StreamDownloader implements ImageDownloader{
    @Override
    public Result downloadToStream(AvatarParams avatarParams, Context context, int width, int height) {
        ReadableOutputStream outputWrapper = createOutputWrapper();
        MailApplication mailApplication = (MailApplication) context.getApplicationContext();
        MailboxContext mailboxContext = mailApplication.getMailboxContext();
        // The transport builds the avatar command so it writes directly into outputWrapper, which
        // is then read back below.
        ServerCommandBase command = ServerCommandBase
                .create(context, mailboxContext, mailboxContext
                        .getTransport().createLoadAvatarCommand(context, mailboxContext, avatarParams, outputWrapper));
        CommandStatus<?> status;
        try {
            Arbiter arbiter = Arbiter.from(context.getApplicationContext());
            status = command.execute(arbiter).get();
            // The stream is returned even when the status is not OK, with success set to false.
            return new Result(ServerStatusChecker.statusOK(status), outputWrapper.toInputStream());
        } catch (IOException | InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return Result.failure();
        }
    }

    /**
     * Each call gets a new in-memory buffer, so downloads never share bytes.
     */
    private ReadableOutputStream createOutputWrapper() {
        return new ReadableOutputStream.Impl(new ByteArrayOutputStream());
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }
}
