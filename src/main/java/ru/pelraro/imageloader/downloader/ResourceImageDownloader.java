/*
 * Saves images into the resource-images directory by running a plain preview stream command on the
 * URL, through the base class download flow. It does no existence check of its own, so each call
 * downloads again and overwrites the file.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.data.cmd.server.LoadPreviewCommand;
import ru.pelraro.data.cmd.server.LoadPreviewStreamCommand;
import ru.pelraro.imageloader.AvatarParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ResourceImageDownloader")
public class ResourceImageDownloader extends FileDownloader {

    @Override
    @NonNull
    protected LoadPreviewStreamCommand createCommand(AvatarParams avatarParams, Context context, MailboxContext mailboxContext, FileOutputStream fileOutputStream) {
        // Only the mailbox and the URL are passed; the query values of AvatarParams are left out.
        return new LoadPreviewStreamCommand(fileOutputStream, context, new LoadPreviewCommand.Params(mailboxContext, avatarParams.getUrl()));
    }

    @Override
    @NonNull
    protected File getCacheDir(Context context) {
        return DirectoryRepository.from(context).getResourceImagesDir();
    }

}
