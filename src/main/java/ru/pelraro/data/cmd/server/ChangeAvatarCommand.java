package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Uploads the picture at the path (a file path or file uri) as the account's avatar, telling the
 * listener how far the upload has got; OK carries the URL of the new avatar. A picture that can't
 * be read ends in ERROR carrying the exception.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "user", "avatar", "set"})
public class ChangeAvatarCommand extends BaseServerCommand<ChangeAvatarCommand.Params, String> {

    // May be null, in which case no progress is reported. It is called from inside writeTo, on
    // whatever thread writes the body.
    private final CommandCallback2<Progress> progressListener;

    public ChangeAvatarCommand(Context context, Params params, CommandCallback2<Progress> progressListener) {
        super(context, params);
        this.progressListener = progressListener;
    }

    @Override
    protected NetworkCommand.RequestBody createRequestBody() {
        final File file = new File(Uri.parse(getParams().getFilePath()).getPath());
        return new NetworkCommand.RequestBody() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public long getLength() {
                // Read from the file each time it is asked for; a missing file gives 0.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The total is read once before streaming, so every Progress reports against the
                // same total. For example, a 20000-byte file is sent in chunks of 8192, 8192 and
                // 3616 bytes, reporting 8192/20000, 16384/20000 and 20000/20000.
                long total = file.length();
                long sent = 0;
                byte[] buffer = new byte[8192];
                // try-with-resources closes the file even when writing fails. A file that is
                // missing or unreadable throws IOException here.
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        sent += read;
                        if (progressListener != null) {
                            progressListener.onCallback(new Progress(sent, total));
                        }
                    }
                }
            }
        };
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply without "url" throws JSONException, which becomes a PostExecuteException.
            return new JSONObject(response.getResponseBody()).getString("url");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        private final String filePath;

        public Params(MailboxContext mailboxContext, String filePath) {
            super(mailboxContext);
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * How far the avatar upload has got: bytes sent of the total.
     */
    public static class Progress {

        /**
         * The bytes written so far. After the last chunk it equals total, unless the file changed
         * size while it was being sent.
         */
        private final long progress;
        private final long total;

        public Progress(long progress, long total) {
            this.progress = progress;
            this.total = total;
        }

        public long getProgress() {
            return progress;
        }

        public long getTotal() {
            return total;
        }
    }
}
