/*
 * Asks the server, with a GET naming a message and an attachment, for the money transfers tied to
 * that attachment. onPostExecuteRequest reads the attach_money array into AttachMoney objects and
 * wraps the list in the nested Response, which callers read through getAttachMoney. Malformed
 * JSON, or a transfer lacking its id or state, turns into a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Loads the state of an attachment of a message from the server; OK carries the {@link Response}
 * with the money transfers attached ("attach_money": transaction id and state of each).
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "attaches"})
public class MessageAttachesRequestCommand extends BaseServerCommand<MessageAttachesRequestCommand.Params, MessageAttachesRequestCommand.Response> {

    public MessageAttachesRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Response onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // An absent attach_money array leaves items null, and the loop condition then yields
            // an empty list.
            JSONArray items = new JSONObject(response.getResponseBody()).optJSONArray("attach_money");
            List<AttachMoney> attachMoney = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Unlike GetMessageRequest, no account is set on these transfers.
                attachMoney.add(new AttachMoney(item.getString("transaction_id"), item.getString("transaction_state")));
            }
            return new Response(attachMoney);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;

        @Param(method = HttpMethod.GET, name = "attach")
        private final String attachId;

        public Params(MailboxContext mailboxContext, String messageId, String attachId) {
            super(mailboxContext);
            this.messageId = messageId;
            this.attachId = attachId;
        }
    }

    // Holds the list as given; getAttachMoney returns that same list, not a copy, so a change by
    // one caller is seen by every holder.
    public static class Response {

        private final List<AttachMoney> attachMoney;

        public Response(List<AttachMoney> attachMoney) {
            this.attachMoney = attachMoney;
        }

        public List<AttachMoney> getAttachMoney() {
            return attachMoney;
        }
    }
}
