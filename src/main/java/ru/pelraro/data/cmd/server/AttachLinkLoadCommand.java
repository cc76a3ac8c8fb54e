/*
 * Loads the cloud links of one message's attachments with a GET request sent with the TORNADO
 * token. The query carries the group, sender and message id from Params. The reply body is read as
 * a JSON object whose "links" array holds file ids. Each id becomes an AttachLink with only its id
 * set, and the list is wrapped in a Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Loads the links of a message's attachments kept in the cloud (its attach link group); OK
 * carries them, one per file id the server lists. The links are not yet tied to the message: the
 * command that stores them does that.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "attaches", "links"})
public class AttachLinkLoadCommand extends BaseServerCommand<AttachLinkLoadCommand.Params, AttachLinkLoadCommand.Result> {

    public AttachLinkLoadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A body that is not a JSON object, or has no "links" array, throws JSONException,
            // which is turned into a PostExecuteException below.
            JSONArray fileIds = new JSONObject(response.getResponseBody()).getJSONArray("links");
            List<AttachLink> links = new ArrayList<>(fileIds.length());
            for (int i = 0; i < fileIds.length(); i++) {
                // The second AttachLink argument is always null here. An empty "links" array gives
                // an empty list, not an error.
                links.add(new AttachLink(fileIds.getString(i), null));
            }
            return new Result(links);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "group")
        private final String groupId;

        @Param(method = HttpMethod.GET, name = "from")
        private final String from;

        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;

        public Params(MailboxContext mailboxContext, String groupId, String from, String messageId) {
            super(mailboxContext);
            this.groupId = groupId;
            this.from = from;
            this.messageId = messageId;
        }
    }

    public static class Result {

        private final List<AttachLink> attachLinks;

        public Result(List<AttachLink> attachLinks) {
            this.attachLinks = attachLinks;
        }

        public List<AttachLink> getAttachLinks() {
            return attachLinks;
        }
    }
}
