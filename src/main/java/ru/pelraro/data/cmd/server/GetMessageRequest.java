/*
 * Fetches one message by id with a GET, turns the JSON answer into a MailMessageContent and maps a
 * 404 to a missing-message status. onPostExecuteRequest reads the header fields, the required HTML
 * body, the attachment list, the money transfers and the bill from one JSON object, tying each
 * attachment and transfer to the current login. getCustomDelegate intercepts only status 404 and
 * hands every other error to TornadoResponseDelegate. Params supplies the message id as the query
 * parameter and, through getParams(), to the parsed content and the NO_MSG status.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Loads the content of a message of the mailbox from the server; OK carries it. A message the
 * server does not have gives NO_MSG with the account and the message id.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "message"})
public class GetMessageRequest extends BaseServerCommand<GetMessageRequest.Params, MailMessageContent> {

    public GetMessageRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailMessageContent onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseBody());
            // The content is keyed by the requested id and the login, not by any id in the answer.
            MailMessageContent content = new MailMessageContent(getParams().messageId, getLogin());
            content.setSubject(body.optString("subject"));
            content.setFrom(body.optString("from"));
            content.setTo(body.optString("to"));
            content.setCC(body.optString("cc"));
            content.setReplyTo(body.optString("reply_to"));
            // The server sends seconds, and times 1000 gives milliseconds, so 1700000000 becomes
            // 1700000000000; an absent date stays 0.
            content.setDate(body.optLong("date") * 1000L);
            content.setSmartReply(body.optBoolean("smart_reply"));
            content.setSmartReplyStage(body.optBoolean("smart_reply_stage"));
            // The body is the one required header field: without it getString throws, and the
            // whole load fails as a PostExecuteException.
            content.setBodyHTML(body.getString("body"));
            List<Attach> attaches = new ArrayList<>();
            JSONArray files = body.optJSONArray("attachments");
            // The null check in the loop condition makes an absent array give an empty list rather
            // than null.
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                Attach attach = new Attach(file.getString("part"), getLogin(), content);
                // The name is required; an absent size becomes 0 and an absent content type null.
                attach.setFile(file.getString("name"), file.optLong("size"), file.optString("content_type", null));
                attaches.add(attach);
            }
            content.setLoadedAttaches(attaches);
            List<AttachMoney> attachMoney = new ArrayList<>();
            JSONArray transfers = body.optJSONArray("attach_money");
            for (int i = 0; transfers != null && i < transfers.length(); i++) {
                JSONObject transfer = transfers.getJSONObject(i);
                // Transaction id and state are both required, so a transfer lacking either fails
                // the whole message.
                AttachMoney money = new AttachMoney(transfer.getString("transaction_id"), transfer.getString("transaction_state"));
                money.setAccount(getLogin());
                attachMoney.add(money);
            }
            content.setLoadedAttachMoney(attachMoney);
            JSONObject bill = body.optJSONObject("bill");
            // The bill is kept as its raw JSON text, or null when the answer has none.
            content.setBillMeta(bill != null ? bill.toString() : null);
            return content;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new TornadoResponseDelegate() {
            @Override
            public CommandStatus<?> onError(int status, NetworkCommand.Response response) {
                // A 404 means the server has no such message, so the status names the account and
                // the message instead of a generic error.
                if (status == 404) {
                    return new MailCommandStatus.NO_MSG(new AccountItemParams<>(getParams().messageId, getLogin()));
                }
                return super.onError(status, response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;

        // Value is taken from getInitiator(): the initiator's name in lower case
        @Param(method = HttpMethod.GET, name = "initiator", useGetter = true)
        private final RequestInitiator initiator;

        public Params(MailboxContext mailboxContext, String messageId, RequestInitiator initiator) {
            super(mailboxContext);
            this.messageId = messageId;
            this.initiator = initiator;
        }

        public String getInitiator() {
            // Locale.ROOT keeps the lower-casing independent of the device language, so MANUAL is
            // always sent as manual; a null initiator would throw here.
            return initiator.name().toLowerCase(Locale.ROOT);
        }
    }
}
