/*
 * Posts the picked attachments' part ids and a target folder name to the cloud-save endpoint
 * through the new API. The params' getAttaches getter turns the attachment collection into the
 * JSON array string sent as "parts". On success the answer's "link" and the same attachment
 * collection the params hold form the Result. A delegate of the command's own checks for status
 * 507 first, and every other error goes on to the inherited new-API handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Saves the attachments into a folder of the user's cloud; OK carries the link of that folder and
 * the saved attachments. A full cloud (507, insufficient storage) gives ERROR_CLOUD_IS_FULL.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "cloud", "save"})
public class SaveAttachmentsToCloudCommand extends BaseServerCommand<SaveAttachmentsToCloudCommand.Params,
        SaveAttachmentsToCloudCommand.Result> {

    // The one HTTP status this command maps to ERROR_CLOUD_IS_FULL instead of the API's usual
    // error status.
    private static final int INSUFFICIENT_STORAGE = 507;

    public SaveAttachmentsToCloudCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The attachments in the Result are the ones that were sent, not read from the answer. A
        // body that is not JSON or has no "link" throws JSONException, rethrown as
        // PostExecuteException, which the delegate's onResponseOk turns into ERROR.
        try {
            return new Result(new JSONObject(response.getResponseBody()).getString("link"), getParams().attaches);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        // A non-null delegate here takes the place of the API's delegate in getDelegate.
        return new TornadoResponseDelegate() {
            @Override
            public CommandStatus<?> onError(int status, NetworkCommand.Response response) {
                // For example, 507 gives ERROR_CLOUD_IS_FULL, a 400 whose body names an "error"
                // gives that simple error status, and anything else goes to the status handler.
                return status == INSUFFICIENT_STORAGE ? new MailCommandStatus.ERROR_CLOUD_IS_FULL()
                        : super.onError(status, response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {

        // Value is taken from getAttaches(): the part ids as a JSON array
        @Param(method = HttpMethod.POST, name = "parts", useGetter = true)
        private final Collection<Attach> attaches;

        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;

        public Params(MailboxContext mailboxContext, Collection<Attach> attaches, String folder) {
            super(mailboxContext);
            this.attaches = attaches;
            this.folder = folder;
        }

        /**
         * Keeps the collection's iteration order: two attachments give a two-element array, and an
         * empty collection gives "[]".
         */
        public String getAttaches() {
            JSONArray parts = new JSONArray();
            for (Attach attach : attaches) {
                parts.put(attach.getPartId());
            }
            return parts.toString();
        }
    }

    public static class Result {

        private final String folderLink;
        private final Collection<Attach> attachments;

        /**
         * Keeps the collection it is given, without copying it.
         */
        public Result(String folderLink, Collection<Attach> attachments) {
            this.folderLink = folderLink;
            this.attachments = attachments;
        }

        public String getFolderLink() {
            return folderLink;
        }

        public Collection<Attach> getAttachments() {
            return attachments;
        }
    }
}
