/*
 * Sends a request to the attachment upload endpoint asking the server to hard-delete one file
 * attached to a message, with host, path, authorization and logging set by the class annotations.
 * Params supplies the request fields through @Param annotations, and the two "data" fields take
 * their values from getters built from the file and message ids. The response is only logged, and
 * an empty CommandResult is returned whatever its status or error.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.Host;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@Authorization(type = "LEGACY_MPOP", factory = MailAuthorization.ApiInterfaceFactory.class)
@Host(prefix = "attach", scheme = R.string.auth_default_scheme, host = R.string.auth_default_host)
@UrlPath(segments = {"cgi-bin", "attach_upload2"})
@LogConfig(logLevel = Level.D, logTag = "RemoveAttachmentCmd")
public class RemoveAttachmentCmd extends BaseServerCommand {

    private static final Log LOG = Log.getLog(RemoveAttachmentCmd.class);

    public RemoveAttachmentCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Every response, failed ones included, becomes the empty result from logResponse, so
        // callers cannot tell success from failure by the returned value.
        return logResponse(response);
    }

    protected CommandResult logResponse(NetworkCommand.Response response) {
        LOG.d("Server response on file (fileId = " + ((Params) getParams()).mFileId + ") deleting : " + "response string = " + response.getResponseString() + ", " +
                "status code = " + response.getStatusCode() + ", error = " + response.getError());
        return new CommandResult() { };
    }


    public static class Params extends BaseServerCommandParams{

        /**
         * These constants go with every request: func_name in the query string and ajax_call in
         * the POST body.
         */
        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "cbHardDeleteFile";

        @Param(method = HttpMethod.POST, name = "ajax_call")
        private static final String AJAX_CALL = "1";

        // Value is taken from getMFileId()
        @Param(method = HttpMethod.POST, name = "data", useGetter = true)
        private final String mFileId;

        @Param(method = HttpMethod.POST, name = "message")
        private final String mMessageId;

        // Value is taken from getMData()
        @Param(method = HttpMethod.GET, name = "data", useGetter = true)
        private String mData;

        public Params(MailboxContext context, String messageId, String fileId) {
            super(context);
            mMessageId = messageId;
            mFileId = fileId;
        }

        public String getFileId() {
            return mFileId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equality covers the base fields and the two ids only; mData is built from those ids,
            // so leaving it out keeps equal params equal and consistent with hashCode.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mFileId != null ? !mFileId.equals(params.mFileId) : params.mFileId != null) return
                    false;
            if (mMessageId != null ? !mMessageId.equals(params.mMessageId) : params.mMessageId !=
                    null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            result = 31 * result + (mFileId != null ? mFileId.hashCode() : 0);
            return result;
        }

        /**
         * For fileId "abc" the POST "data" value is "-abc".
         */
        public String getMFileId() {
            return "-" + mFileId;
        }

        /**
         * For fileId "abc" and messageId "42" the GET "data" value is ["abc","message=42"].
         */
        public String getMData() {
            return "[\"" + mFileId + "\",\"message=" + mMessageId + "\"]" ;
        }

    }
}
