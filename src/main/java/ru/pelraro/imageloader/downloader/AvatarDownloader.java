/*
 * Downloads one avatar into memory and keeps the cache details that came with it (max age, etag,
 * expiry date) for the getters to read later. downloadToStream calls loadPreview, which runs one
 * of two server commands through the Arbiter and waits, with timeoutMs as the limit. The first is
 * a plain preview stream command, used when the stored params have no account; the second is built
 * by the transport of a resolved mailbox. If the server answers OK or NOT_MODIFIED but has no
 * avatar, and contacts permission is granted, the local address book is tried and its bytes win.
 * The fields are instance state set by downloadToStream, so the getters only mean something after
 * that call.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.LoadPreviewCommand;
import ru.pelraro.data.cmd.server.LoadPreviewStreamCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarParams;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.cmd.LoadAvatarFromLocalAdressbookCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.stream.ReadableOutputStream;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AvatarDownloader")
public class AvatarDownloader implements ImageDownloader{
    private static final Log LOG = Log.getLog(AvatarDownloader.class);

    /**
     * Params given at construction; the account check in loadPreview and all of resolveMailbox
     * read this field, not the params argument of downloadToStream.
     */
    private final AvatarParams params;
    /**
     * Zero means wait with no limit; any other value is the longest wait for the server command,
     * in milliseconds.
     */
    private final long timeoutMs;
    /**
     * Stays null until a download sets it; getExpiredDate throws while it is null.
     */
    private Date expiredDate = null;
    /**
     * Set to true only when the address-book bytes were returned.
     */
    private boolean fromLocalAddressBook = false;
    /**
     * Set only on the server path; it keeps its old value when the address book supplied the
     * image.
     */
    private String etag = null;
    private long maxAge = 0;

    public AvatarDownloader(AvatarParams avatarParams, long timeoutMs) {
        this.params = avatarParams;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns the command status, or null when the wait is interrupted or times out; an
     * ExecutionException is logged and rethrown wrapped in a RuntimeException.
     */
    private CommandStatus<?> loadPreview(AvatarParams params, Context context, ByteArrayOutputStream imageStream, MailboxContext currentMailbox) {
        LOG.d("Params : " + params);
        LOG.d("Params Current Acc: " + params.getAccount());
        LOG.d("Params Avatar Email: " + params.getEmail());

        Arbiter arbiter = Arbiter.from(context);

        try {
            CommandStatus status;
            // With no account, the current mailbox context is used as is, along with the URL and
            // the query values from the argument params.
            if (this.params.getAccount() == null) {
                LoadPreviewStreamCommand cmd = new LoadPreviewStreamCommand(imageStream, context, new LoadPreviewCommand.Params(currentMailbox, params.getUrl(), params.getQueryParam(), params.getQueryExtra()));
                status = awaitResult(cmd.execute(arbiter));
                LOG.d("LoadPreviewCommand without cookie executed: " + status);
            }
            else {
                // With an account, the transport of the resolved mailbox builds the avatar
                // command, and ServerCommandBase.create wraps it for that same mailbox.
                MailboxContext avatarMailboxContext = resolveMailbox(context, currentMailbox);
                ServerCommandBase cmd = ServerCommandBase.create(context, avatarMailboxContext, avatarMailboxContext.getTransport().createLoadAvatarCommand(context, avatarMailboxContext, params, imageStream));
                status = awaitResult(cmd.execute(arbiter));
                LOG.d("LoadPreviewCommand executed: " + status);
            }
            return status;
        } catch (InterruptedException | TimeoutException e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that catching the exception cleared, so code further
                // up can still see it.
                Thread.currentThread().interrupt();
            }
            LOG.w("Interrupted or Timeout, data = " + params);
            return null;
        } catch (ExecutionException e) {
            LOG.e("Failed while loading avatar, data = " + params, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * For example, timeoutMs = 5000 waits at most five seconds and then throws TimeoutException,
     * while 0 blocks until the command finishes.
     */
    private <R> R awaitResult(CommandObservable<R> observable) throws ExecutionException, InterruptedException, TimeoutException {
        return timeoutMs != 0 ? observable.get(timeoutMs, TimeUnit.MILLISECONDS) : observable.get();
    }

    /**
     * Waits with no timeout, unlike awaitResult; returns null if interrupted and rethrows an
     * execution failure as a RuntimeException.
     */
    private CommandStatus<?> loadFromAddressBook(Context context, ByteArrayOutputStream outputStream) {
        LoadAvatarFromLocalAdressbookCommand cmd = new LoadAvatarFromLocalAdressbookCommand(outputStream, context, params);
        Arbiter arbiter = Arbiter.from(context);
        CommandStatus<?> res;
        try {
            res = cmd.execute(arbiter).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            res = null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return res;
    }

    @Override
    public Result downloadToStream(AvatarParams avatarParams, Context context, int width, int height) {
        MailApplication application = (MailApplication) context.getApplicationContext();
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        // The application's current mailbox is passed on both as the default and as the one
        // resolveMailbox picks when logins match.
        CommandStatus<?> status = loadPreview(avatarParams, context, imageStream, application.getMailboxContext());

        // NOT_MODIFIED counts as success, so its data is also read as a PreviewResult and its
        // metadata is recorded below.
        boolean successful = ServerStatusChecker.statusOK(status) || status instanceof CommandStatus.NOT_MODIFIED;
        // Created before the checks so that even a failed result carries a stream, which is empty
        // on failure.
        ReadableOutputStream.Impl outputWrapper = createOutputWrapper();

        if (successful) {
            LoadPreviewCommand.PreviewResult response = (LoadPreviewCommand.PreviewResult) status.getData();
            // the server has no avatar for this address, so try the local address book
            if (!response.hasAvatar() && Permission.READ_CONTACTS.isGranted(context)) {
                // Uses its own buffer so the address-book bytes are never mixed into the server
                // bytes in imageStream.
                ByteArrayOutputStream addressBookStream = new ByteArrayOutputStream();
                CommandStatus<?> addressBookStatus = loadFromAddressBook(context, addressBookStream);
                if (ServerStatusChecker.statusOK(addressBookStatus)) {
                    LoadAvatarFromLocalAdressbookCommand.AvatarResult result = (LoadAvatarFromLocalAdressbookCommand.AvatarResult) ((CommandStatus.OK) addressBookStatus).getData();
                    // Only a successful copy returns early, and only then are the address-book
                    // expiry and the local flag recorded; otherwise the code falls through to the
                    // server metadata and bytes.
                    if (copyAndClose(outputWrapper, imageStream, addressBookStream)) {
                        expiredDate = result.getExpiredDate();
                        fromLocalAddressBook = true;
                        return new Result(true, outputWrapper.toInputStream());
                    }
                }
            }
            // The server's cache details are recorded before the copy, so they are set even if the
            // copy then fails.
            this.maxAge = response.getMaxAge();
            this.etag = response.getEtag();
            this.expiredDate = response.getExpiredDate();
            // A failed copy turns the overall result into a failure.
            successful = copyTo(outputWrapper, imageStream);
        }

        return new Result(successful, outputWrapper.toInputStream());
    }

    /**
     * Each call gets a new in-memory buffer that can later be read back as an input stream.
     */
    private ReadableOutputStream.Impl createOutputWrapper() {
        return new ReadableOutputStream.Impl(new ByteArrayOutputStream());
    }

    /**
     * Writes every buffered byte into outputStream, then closes both streams in finally on success
     * and on failure alike; a close error is only printed and does not change the returned value.
     */
    private boolean copyTo(OutputStream outputStream, ByteArrayOutputStream originalImage) {
        try {
                originalImage.writeTo(outputStream);
                return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (originalImage != null) {
                try {
                    originalImage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes inputForStream into output and closes all three streams in finally; original is only
     * closed, never read.
     */
    private boolean copyAndClose(ReadableOutputStream output, ByteArrayOutputStream original, ByteArrayOutputStream inputForStream) {
        try {
            inputForStream.writeTo(output);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (original != null) {
                try {
                    original.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputForStream != null) {
                try {
                    inputForStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Date getExpiredDate() {
        if (expiredDate == null) {
            throw new IllegalStateException("run getExpiredDate() if load status == ok");
        }
        return (Date) expiredDate.clone();
    }

    @Override
    public boolean isLocalAvatar() {
        return fromLocalAddressBook;
    }

    @Override
    public long getMaxAge() {
        return maxAge;
    }

    @Override
    public String getEtag() {
        return etag;
    }

    /**
     * Keeps the current mailbox when its login equals the account, or when
     * MailboxProfile.isUnauthorized reports the account as unauthorized for the account manager;
     * otherwise it looks up the stored profile for the account and wraps it in a new
     * BaseMailboxContext.
     */
    private MailboxContext resolveMailbox(Context context, MailboxContext currentMailbox) {
        if (currentMailbox.getProfile().getLogin().equals(params.getAccount()) || MailboxProfile.isUnauthorized(params.getAccount(), Authenticator.getAccountManager(context))) {
            return currentMailbox;
        } else {
            MailboxProfile profile = CommonDataManager.from(context).findProfile(params.getAccount());
            return new BaseMailboxContext(profile);
        }
    }
}
