/*
 * Downloads an image into a file and returns a stream over that file; each subclass chooses the
 * cache directory and the command that writes the bytes. downloadToStream makes sure the directory
 * and file exist and opens a FileOutputStream on the file. It then runs the command through the
 * Arbiter, waits with no timeout, and closes the file stream whatever the outcome. A status that
 * is not OK, or an IOException, deletes the file and returns a failure; an execution failure
 * deletes the file and is rethrown unchecked. The cache-metadata getters return fixed empty
 * values.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.server.LoadPreviewStreamCommand;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.imageloader.AvatarParams;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileSizeFormatter;

public abstract class FileDownloader implements ImageDownloader {
    static final Log LOG = Log.getLog(ResourceImageDownloader.class);

    @Override
    public Result downloadToStream(AvatarParams avatarParams, Context context, int width, int height) {
        File dir = getCacheDir(context);

        File avatarFile = new File(dir, avatarParams.getFileName());
        try {
            // Short-circuit checks: each step passes if the directory or file already exists or
            // can be created, and if either fails no command is run. An existing file is truncated
            // when it is opened for writing below.
            if (!(dir.exists() || dir.mkdirs())
                    || !(avatarFile.exists() || avatarFile.createNewFile())) {
                LOG.e("Cant create file");
                return Result.failure();
            }

            MailApplication application = (MailApplication) context.getApplicationContext();
            final FileOutputStream fileOutputStream = new FileOutputStream(avatarFile);
            LoadPreviewStreamCommand cmd = createCommand(avatarParams, context, application.getMailboxContext(), fileOutputStream);
            CommandStatus<?> status;
            try {
                Arbiter arbiter = Arbiter.from(context);
                status = cmd.execute(arbiter).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                status = null;
            } catch (ExecutionException e) {
                FileSizeFormatter.delete(avatarFile);
                throw new RuntimeException(e);
            } finally {
                // The write stream is closed before the status check, so the file is closed before
                // it is reopened for reading.
                fileOutputStream.close();
            }
            if (!ServerStatusChecker.statusOK(status)) {
                // A partly written file is removed, so a failed download leaves nothing behind in
                // the cache.
                FileSizeFormatter.delete(avatarFile);
                return Result.failure();
            }
            // The stream opened here is handed to the caller in the Result together with the file
            // itself.
            return new Result(true, new FileInputStream(avatarFile), avatarFile);
        } catch (IOException e) {
            FileSizeFormatter.delete(avatarFile);
            return Result.failure();
        }
    }

    @NonNull
    protected abstract LoadPreviewStreamCommand createCommand(AvatarParams avatarParams, Context context, MailboxContext mailboxContext, FileOutputStream fileOutputStream);

    @NonNull
    protected abstract File getCacheDir(Context context);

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
