/*
 * Serves previews from the previews directory and downloads only on a cache miss. downloadToStream
 * first looks for a file with the same name the base class would write, and returns a stream on it
 * when it exists. If it does not exist, or cannot be opened, the base class downloads it with a
 * file preview command.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ru.pelraro.data.cmd.server.LoadPreviewCommand;
import ru.pelraro.data.cmd.server.LoadPreviewFileCommand;
import ru.pelraro.data.cmd.server.LoadPreviewStreamCommand;
import ru.pelraro.imageloader.AvatarParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.DirectoryRepository;

public class LocalFileDownloader extends FileDownloader{
    @Override
    public Result downloadToStream(AvatarParams avatarParams, Context context, int width, int height) {
        File cacheFile = getCacheFile(context, avatarParams);
        // On a hit no command runs. If opening fails, the empty catch lets the code fall through
        // to a fresh download.
        if (cacheFile.exists()) {
            try {
                return new Result(true, new FileInputStream(cacheFile), cacheFile);
            } catch (FileNotFoundException e) {
            }
        }
        return super.downloadToStream(avatarParams, context, width, height);
    }

    /**
     * Builds the same directory and file name that the base download writes to, so the check and
     * the download hit the same file.
     */
    protected File getCacheFile(final Context context, final AvatarParams avatarParams) {
        File dir = getCacheDir(context);
        return new File(dir, avatarParams.getFileName());
    }

    @Override
    @NonNull
    protected LoadPreviewStreamCommand createCommand(AvatarParams avatarParams, Context context, MailboxContext mailboxContext, FileOutputStream fileOutputStream) {
        // Only the mailbox and the URL are passed; the query values of AvatarParams are not used
        // here.
        return new LoadPreviewFileCommand(fileOutputStream, context, new LoadPreviewCommand.Params(mailboxContext, avatarParams.getUrl()));
    }

    @Override
    @NonNull
    protected File getCacheDir(Context context) {
        return DirectoryRepository.from(context).getPreviewsDir();
    }
}
