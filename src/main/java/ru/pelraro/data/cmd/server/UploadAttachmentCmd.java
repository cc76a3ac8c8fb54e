/*
 * Uploads an attachment's local file as the raw request body to the attach upload path on the
 * attach host, with the attachment's name and a fixed callback name as query parameters. The body
 * streams the file from disk. On success the id in the JSON reply is stored in the attachment held
 * by the params and also returned, so the caller's attachment object carries the id after the
 * call.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.Host;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Uploads the file of a mail's attachment to the attachment host, the one
 * {@link RemoveAttachmentCmd} deletes uploaded files from; OK carries the id the server gave the
 * file, which is also kept in the attachment for the send.
 */
@Authorization(type = "LEGACY_MPOP", factory = MailAuthorization.ApiInterfaceFactory.class)
@Host(prefix = "attach", scheme = R.string.auth_default_scheme, host = R.string.auth_default_host)
@UrlPath(segments = {"cgi-bin", "attach_upload2"})
public class UploadAttachmentCmd extends BaseServerCommand<UploadAttachmentCmd.Params, String> {

    public UploadAttachmentCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.RequestBody createRequestBody() {
        // The file is resolved once here, but writeTo opens it anew on each call, so a body
        // written twice reads the file twice.
        final File file = new File(getParams().attach.getPath());
        return new NetworkCommand.RequestBody() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public long getLength() {
                // File.length gives 0 for a file that does not exist, so the declared length is
                // then 0.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Copies in 8 KiB chunks so the file is never held whole in memory; only the input
                // is closed here, and the output stream stays with the caller.
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        };
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getString throws when the body lacks an id, and the JSONException becomes a
            // PostExecuteException; the id is stored in the attachment before it is returned.
            String fileId = new JSONObject(response.getResponseBody()).getString("id");
            getParams().attach.setFileId(fileId);
            return fileId;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends BaseServerCommandParams {

        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "cbUploadFile";

        // Value is taken from getAttach(): the file name
        @Param(method = HttpMethod.GET, name = "name", useGetter = true)
        private final AttachPersistInfo attach;

        public Params(MailboxContext context, AttachPersistInfo attach) {
            super(context);
            this.attach = attach;
        }

        public String getAttach() {
            return attach.getName();
        }
    }
}
